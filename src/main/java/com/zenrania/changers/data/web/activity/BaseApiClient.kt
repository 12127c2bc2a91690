/*
 * Turns failed Retrofit responses into typed exceptions for the web API classes that extend it.
 * mapResponseError is the entry point: it handles a 504 status itself and otherwise calls
 * mapErrorBody. mapErrorBody asks parseErrorBody to read the status field out of the JSON error
 * body, using the converter registered on the held Retrofit instance. Statuses with no dedicated
 * exception fall through to UnknownException, which carries the HTTP code.
 */
package com.zenrania.changers.data.web.activity

import android.util.Log
import com.zenrania.changers.data.repository.AppVersionException
import com.zenrania.changers.data.repository.BackendInternalError
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.shared.ConnectionError
import com.zenrania.changers.data.web.errorhandling.AccessDeniedException
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.errorhandling.ApiErrorException
import com.zenrania.changers.data.web.errorhandling.CategoryDailyMaximumException
import com.zenrania.changers.data.web.errorhandling.EntryNonexistentException
import com.zenrania.changers.data.web.errorhandling.EntryTimeframeException
import com.zenrania.changers.data.web.errorhandling.ThirdPartAlreadyInUseException
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.tracking.TrackingSource
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

abstract class BaseApiClient<T>(val retrofit: Retrofit) {

    /**
     * Any failure while converting, including malformed JSON, is printed and reported as
     * UNKNOWN_ERROR. A null body or a null status gives the same result.
     */
    private fun parseErrorBody(
        errorBody: ResponseBody?
    ): ApiError {
        try {
            if (errorBody != null) {
                // Uses the converter the Retrofit client applies to normal responses, so the error
                // body must have ResponseData's shape. Reading it consumes the one-shot body.
                val fromJsonConverter = retrofit.responseBodyConverter<ResponseData<*>>(
                    ResponseData::class.java,
                    emptyArray()
                )

                return fromJsonConverter.convert(errorBody)?.status ?: ApiError.UNKNOWN_ERROR
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return ApiError.UNKNOWN_ERROR
    }

    /**
     * Returns null for any status not listed, including UNKNOWN_ERROR, so callers must supply
     * their own fallback.
     */
    fun mapErrorBody(
        errorBody: ResponseBody?,
        call: Call<*>
    ): Throwable? {
        val apiError = parseErrorBody(errorBody)
        return when (apiError) {
            ApiError.ENTRY_TIMEFRAME_DAILY -> EntryTimeframeException(EntryTimeframeException.Timeframe.DAY)
            ApiError.ENTRY_TIMEFRAME_WEEKLY -> EntryTimeframeException(EntryTimeframeException.Timeframe.WEEK)
            ApiError.ENTRY_TIMEFRAME_MONTHLY -> EntryTimeframeException(EntryTimeframeException.Timeframe.MONTH)
            ApiError.ENTRY_TIMEFRAME_YEARLY -> EntryTimeframeException(EntryTimeframeException.Timeframe.YEAR)
            ApiError.ENTRY_CATEGORY_DAILY_MAXIMUM -> CategoryDailyMaximumException()
            ApiError.ENTRY_NONEXISTENT -> EntryNonexistentException()
            ApiError.TOO_MANY_REQUESTS -> ApiErrorException(apiError)
            ApiError.MOBILE_VERSION_NOT_SUPPORTED -> AppVersionException()
            ApiError.INVALID_USER_AGENT -> AppVersionException()
            ApiError.UNSUPPORTED_APP_VERSION -> AppVersionException()
            ApiError.FITBIT_USER_ALREADY_IN_USE -> ThirdPartAlreadyInUseException(TrackingSource.FITBIT)
            ApiError.MISFIT_USER_ALREADY_IN_USE -> ThirdPartAlreadyInUseException(TrackingSource.MISFIT)
            ApiError.GARMIN_USER_ALREADY_IN_USE -> ThirdPartAlreadyInUseException(TrackingSource.GARMIN)
            // The error code here is the fixed 2000, not the HTTP status.
            ApiError.INTERNAL_SERVER_ERROR -> BackendInternalError(
                errorCode = 2000,
                call = call
            )
            ApiError.INVALID_USER_TOKEN -> AccessDeniedException()
            ApiError.PERMISSION_DENIED -> AccessDeniedException()
            else -> null
        }
    }

    /**
     * Example: a 504 yields ConnectionError with the response message. A 400 whose body status is
     * PERMISSION_DENIED yields AccessDeniedException. A 500 with an unparsable body yields
     * UnknownException with errorCode 500.
     */
    fun mapResponseError(response: Response<*>, call: Call<*>): Throwable {
        val errorBody = response.errorBody()
        Log.d(
            BaseApiClient::class.simpleName,
            "Error Code: ${response.code()}\nError Body: $errorBody"
        )

        return when {
            // 504 Gateway Timeout
            response.code() == 504 -> ConnectionError(
                response.message() ?: "Connection error"
            )
            else -> {
                mapErrorBody(errorBody, call) ?: UnknownException(
                    errorCode = response.code(),
                    call = call
                )
            }
        }
    }
}
