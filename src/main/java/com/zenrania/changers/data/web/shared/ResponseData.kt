/*
 * Generic envelope for API replies. It holds the payload under "data", a status mapped to
 * ApiError, and pagination fields whose JSON keys come from Gson's underscore naming policy.
 */
package com.zenrania.changers.data.web.shared

import com.zenrania.changers.data.web.errorhandling.ApiError
import com.google.gson.annotations.SerializedName

data class ResponseData<DataType>(
    @SerializedName("success") private val success: Boolean?,
    @SerializedName("data") val data: DataType?,
    @SerializedName("status") val status: ApiError?,
    @SerializedName("_details") val details: Int?,
    private val currentPage: Int?,
    private val from: Int?,
    val lastPage: Int?,
    val nextPageUrl: String?,
    private val path: String?,
    private val perPage: Int?,
    private val prevPageUrl: String?,
    private val to: Int?,
    private val total: Int?
) {

    /**
     * True when success is exactly true or status is ApiError.SUCCESS; a null success with a null
     * status counts as failure.
     */
    val isSuccessful: Boolean
        get() = success == true || status == ApiError.SUCCESS
}
