/*
 * Routes each kind of request failure to an ErrorInfo whose title and details are string resources
 * read from the context the Application sets. fromApiError is the main entry: it picks a dedicated
 * builder for known server codes and falls back to buildApiError, which shows the numeric code. It
 * returns null for UNKNOWN_ERROR, so BaseCallback then calls buildUnknownHttpError with the HTTP
 * status. The custom activity codes are turned into exceptions and passed to fromException, so
 * their texts are chosen in one place. The API and HTTP builders also log the failure together
 * with the request path.
 */
package com.zenrania.changers.service.webapi.callbacks

import android.content.Context
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.errorhandling.CategoryDailyMaximumException
import com.zenrania.changers.data.web.errorhandling.CustomActivityException
import com.zenrania.changers.data.web.errorhandling.EntryNonexistentException
import com.zenrania.changers.data.web.errorhandling.EntryTimeframeException
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.commonclient.format.ChangersLogger
import retrofit2.Call

/**
 * Turns what went wrong with a request (no connection, an error code of the server, an HTTP status,
 * an exception) into the ErrorInfo that ErrorReporter shows.
 */
object ErrorMapper {

    /** The context the texts come from; the Application sets it when it starts. */
    lateinit var context: Context

    /**
     * Returns the object itself, so code that asks for an instance gets the one shared mapper.
     */
    val instance: ErrorMapper get() = this

    /**
     * Reading context before the Application has set it throws, because the property is lateinit;
     * args fill the placeholders of the resource string.
     */
    private fun text(id: Int, vararg args: Any): String = context.getString(id, *args)

    /**
     * Errors built without a server code or status keep the defaults, UNKNOWN_ERROR and code 0.
     */
    private fun error(title: Int, details: String, apiError: ApiError = ApiError.UNKNOWN_ERROR, code: Int = 0) =
        ErrorInfo(text(title), details, apiError = apiError, code = code)

    /**
     * Generic title and details, with no code and no retry.
     */
    fun buildDefaultError(): ErrorInfo = error(R.string.webapi_error_title, text(R.string.webapi_error_details))

    /** With a retry, the dialog's button runs it. */
    fun buildConnectionError(retry: (() -> Unit)? = null): ErrorInfo = ErrorInfo(
        text(R.string.webapi_error_connection_title),
        text(R.string.webapi_error_connection_details),
        if (retry == null) "" else text(R.string.webapi_error_retry),
        retry
    )

    /**
     * All three version codes lead here, and the result always carries UNSUPPORTED_APP_VERSION,
     * whichever of the three the server sent.
     */
    fun buildAppVersionError(): ErrorInfo = error(
        R.string.webapi_error_app_version_title, text(R.string.webapi_error_app_version_details),
        ApiError.UNSUPPORTED_APP_VERSION
    )

    /**
     * Carries INVALID_USER_TOKEN, so a handler can tell a lapsed session from other errors by the
     * apiError value.
     */
    fun buildInvalidTokenError(): ErrorInfo = error(
        R.string.webapi_error_invalid_token_title, text(R.string.webapi_error_invalid_token_details),
        ApiError.INVALID_USER_TOKEN
    )

    /**
     * The exception's own message becomes the details; without a message, the generic details are
     * used.
     */
    fun buildThrowableError(throwable: Throwable): ErrorInfo =
        error(R.string.webapi_error_title, throwable.message ?: text(R.string.webapi_error_details))

    /** A status that the response's body did not explain. */
    fun buildUnknownHttpError(httpCode: Int, call: Call<*>?): ErrorInfo {
        // Logged as, for example, "HTTP 503 on /some/path"; with a null call, the path part reads
        // "null".
        log(call, "HTTP $httpCode")
        // The status is formatted into the details and kept in code, while apiError stays
        // UNKNOWN_ERROR.
        return error(R.string.webapi_error_title, text(R.string.webapi_error_code_details, httpCode), code = httpCode)
    }

    /** The generic error for a code of the server. */
    fun buildApiError(apiError: ApiError, call: Call<*>?): ErrorInfo {
        // The enum name is logged, while the user sees the numeric code.
        log(call, apiError.name)
        return error(R.string.webapi_error_title, text(R.string.webapi_error_code_details, apiError.code), apiError)
    }

    /** The error for a code of the server; null for UNKNOWN_ERROR, which says nothing. */
    fun fromApiError(apiError: ApiError, call: Call<*>?): ErrorInfo? = when (apiError) {
        // Null tells the caller that the body explained nothing, and BaseCallback then falls back
        // to the HTTP status.
        ApiError.UNKNOWN_ERROR -> null
        ApiError.INVALID_USER_TOKEN -> buildInvalidTokenError()
        ApiError.UNSUPPORTED_APP_VERSION, ApiError.MOBILE_VERSION_NOT_SUPPORTED, ApiError.INVALID_USER_AGENT ->
            buildAppVersionError()
        ApiError.PERMISSION_DENIED ->
            error(R.string.webapi_error_permission_title, text(R.string.webapi_error_permission_details), apiError)
        ApiError.INVALID_CREDENTIALS ->
            error(R.string.webapi_error_credentials_title, text(R.string.webapi_error_credentials_details), apiError)
        // These codes share the generic title and differ only in their details text.
        ApiError.TOO_MANY_REQUESTS -> titled(R.string.webapi_error_too_many_requests_details, apiError)
        ApiError.NOT_ENOUGH_RECOINS -> titled(R.string.webapi_error_not_enough_recoins_details, apiError)
        ApiError.INVALID_PASSPHRASE -> titled(R.string.webapi_error_passphrase_details, apiError)
        ApiError.UNIQUE_PARAMETER -> titled(R.string.webapi_error_email_in_use_details, apiError)
        ApiError.INVALID_EMAIL -> titled(R.string.webapi_error_invalid_email_details, apiError)
        ApiError.DISTANCE_QUOTA_EXCEEDED -> titled(R.string.webapi_error_distance_quota_details, apiError)
        // The four timeframe codes differ only in the Timeframe passed on. The resulting ErrorInfo
        // keeps the default apiError and code, not the server's code.
        ApiError.ENTRY_TIMEFRAME_DAILY -> fromException(EntryTimeframeException(EntryTimeframeException.Timeframe.DAY))
        ApiError.ENTRY_TIMEFRAME_WEEKLY -> fromException(EntryTimeframeException(EntryTimeframeException.Timeframe.WEEK))
        ApiError.ENTRY_TIMEFRAME_MONTHLY -> fromException(EntryTimeframeException(EntryTimeframeException.Timeframe.MONTH))
        ApiError.ENTRY_TIMEFRAME_YEARLY -> fromException(EntryTimeframeException(EntryTimeframeException.Timeframe.YEAR))
        ApiError.ENTRY_CATEGORY_DAILY_MAXIMUM -> fromException(CategoryDailyMaximumException())
        ApiError.ENTRY_NONEXISTENT -> fromException(EntryNonexistentException())
        else -> buildApiError(apiError, call)
    }

    /**
     * The when is an expression over a sealed class, so it needs no else; a new
     * CustomActivityException subclass will not compile until it gets a branch here.
     */
    fun fromException(exception: CustomActivityException): ErrorInfo = when (exception) {
        is EntryTimeframeException -> error(
            R.string.webapi_error_entry_title, text(
                R.string.webapi_error_entry_timeframe_details, text(
                    when (exception.timeframe) {
                        // The word for the period, such as "day", is read first and then formatted
                        // into the shared timeframe sentence.
                        EntryTimeframeException.Timeframe.DAY -> R.string.webapi_error_entry_day
                        EntryTimeframeException.Timeframe.WEEK -> R.string.webapi_error_entry_week
                        EntryTimeframeException.Timeframe.MONTH -> R.string.webapi_error_entry_month
                        EntryTimeframeException.Timeframe.YEAR -> R.string.webapi_error_entry_year
                    }
                )
            )
        )
        is CategoryDailyMaximumException ->
            error(R.string.webapi_error_entry_title, text(R.string.webapi_error_entry_daily_maximum_details))
        is EntryNonexistentException ->
            error(R.string.webapi_error_entry_title, text(R.string.webapi_error_entry_nonexistent_details))
    }

    /**
     * Gives the generic title with specific details, and keeps the server code in apiError.
     */
    private fun titled(details: Int, apiError: ApiError) = error(R.string.webapi_error_title, text(details), apiError)

    /**
     * The path is reached through safe calls, so a missing call or request logs "null" instead of
     * throwing.
     */
    private fun log(call: Call<*>?, what: String) =
        ChangersLogger.logMessage(ErrorMapper::class.simpleName, "$what on ${call?.request()?.url()?.encodedPath()}")
}
