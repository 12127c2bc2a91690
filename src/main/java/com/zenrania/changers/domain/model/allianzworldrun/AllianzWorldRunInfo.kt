package com.zenrania.changers.domain.model.allianzworldrun

/** The user's world-run connection as the server reports it: whether it is set up, and where to set it up. */
data class AllianzWorldRunInfo(
    val isConnected: Boolean? = null,
    val websiteUrl: String? = null
)
