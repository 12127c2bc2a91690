/*
 * Request body for joining a challenge, holding an optional passphrase and organisation email
 * under their snake_case JSON names.
 */
package com.zenrania.changers.data.web.team

import com.google.gson.annotations.SerializedName

data class JoinChallengeRequestData(
    @SerializedName("passphrase")
    val passphrase: String? = null,

    @SerializedName("organisation_email")
    val organisationEmail: String? = null
)
