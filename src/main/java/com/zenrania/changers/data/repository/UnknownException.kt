/*
 * Carries a failed call together with either a parsed API error or a raw HTTP status code. Each
 * constructor fills one of the two and leaves the other null, so callers can tell which kind of
 * failure occurred.
 */
package com.zenrania.changers.data.repository

import com.zenrania.changers.data.web.errorhandling.ApiError
import retrofit2.Call

class UnknownException : Exception {
    val apiError: ApiError?
    val httpCode: Int?
    val call: Call<*>

    constructor(apiError: ApiError, call: Call<*>) : super("Api error $apiError on ${call.request().url()}") {
        this.apiError = apiError
        this.call = call
        this.httpCode = null
    }

    constructor(errorCode: Int, call: Call<*>) : super("Http error $errorCode on ${call.request().url()}") {
        this.apiError = null
        this.call = call
        this.httpCode = errorCode
    }
}
