/*
 * Paging metadata read from a JSON reply; only end and total can be read outside the class.
 */
package com.zenrania.changers.data.web.shared

import com.google.gson.annotations.SerializedName

data class PageData(
    @SerializedName("start") private val start: Int?,
    @SerializedName("end") val end: Int?,
    @SerializedName("limit") private val limit: Int?,
    @SerializedName("total") val total: Int?
)
