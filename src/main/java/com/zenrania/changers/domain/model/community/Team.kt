/*
 * Serializable team with no properties, so instances compare by reference.
 */
package com.zenrania.changers.domain.model.community

import java.io.Serializable

class Team : Serializable {

    companion object {
        private const val serialVersionUID = -6491278341659043L
    }
}
