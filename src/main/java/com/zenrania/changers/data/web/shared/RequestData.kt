/*
 * Wraps a request body so it is sent as {"data": ...}.
 */
package com.zenrania.changers.data.web.shared

import com.google.gson.annotations.SerializedName

data class RequestData<T>(
    @SerializedName("data") private val data: T
)
