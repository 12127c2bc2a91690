/*
 * Gson model that maps the JSON "email" key to a list of ApiError entries.
 */
package com.zenrania.changers.data.web.user

import com.zenrania.changers.data.web.errorhandling.ApiError
import com.google.gson.annotations.SerializedName

data class Details(
    @SerializedName("email") val email: List<ApiError> = emptyList()
)
