/*
 * Builds an exception whose message holds the server error code and the encoded path of the
 * failing request.
 */
package com.zenrania.changers.data.repository

import retrofit2.Call

class BackendInternalError(errorCode: Int, call: Call<*>): Exception(
    "Internal server error: $errorCode on url ${call.request().url().encodedPath()}")
