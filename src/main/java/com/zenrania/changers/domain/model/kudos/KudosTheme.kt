package com.zenrania.changers.domain.model.kudos

import java.io.Serializable

/**
 * A kudos theme as the server lists it: `key` names it when kudos are sent, the images and the
 * message fill the card preview.
 */
data class KudosTheme(
    val key: String? = null,
    val name: String? = null,
    val localizedName: String? = null,
    val imageUrl: String? = null,
    val backgroundImage: String? = null,
    val message: String? = null,
    val defaultMessage: String? = null
) : Serializable
