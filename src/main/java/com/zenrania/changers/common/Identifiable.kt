/*
 * Gives entities a nullable Long id, the bound Repository places on its element type.
 */
package com.zenrania.changers.common

interface Identifiable {
    val id: Long?
}
