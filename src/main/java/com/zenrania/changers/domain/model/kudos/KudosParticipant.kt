package com.zenrania.changers.domain.model.kudos

import java.io.Serializable

/** A user who can receive kudos, as the participants list returns them. */
data class KudosParticipant(
    val id: Long? = null,
    val userId: Long? = null,
    val firstname: String? = null,
    val lastname: String? = null,
    val email: String? = null,
    val image: String? = null
) : Serializable
