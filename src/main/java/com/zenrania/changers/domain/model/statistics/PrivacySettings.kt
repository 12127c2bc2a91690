/*
 * Holds two nullable privacy flags and implements java.io.Serializable.
 */
package com.zenrania.changers.domain.model.statistics

import java.io.Serializable

data class PrivacySettings (
    val about: Boolean? = null,
    val results: Boolean? = null
) : Serializable
