/*
 * Reads and writes the journey auto-define setting through the tracking API, using a bearer header
 * built from the stored token. Each successful server value is mirrored into
 * prefs.autoDefineJourneys. load checks prefs.promoFlag first and only calls the server when that
 * is null. Every failure in read or write surfaces as CannotReadSettingsException or
 * CannotWriteSettingsException, with any thrown error kept as its cause.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.RequestData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.tracking.ITrackingApi
import okhttp3.ResponseBody
import retrofit2.Retrofit
import java.util.logging.Level
import java.util.logging.Logger

class SolvaRenAutoDefineRepository(
    private val authRepo: Storage<String>,
    private val prefs: UserPreferences,
    private val retrofit: Retrofit
) : Storage<Boolean> {

    private val api = retrofit.create(ITrackingApi::class.java)

    class CannotReadSettingsException(cause: Throwable? = null) :
        Exception("Cannot read auto define", cause)

    class CannotWriteSettingsException(cause: Throwable? = null) :
        Exception("Cannot write auto define", cause)


    class DefineJourneysFirstException(cause: Throwable? = null) :
        Exception("You have to define your journeys first", cause)

    private fun readCachedFlag(): Boolean? {
        return prefs.promoFlag
    }

    override fun write(autoDefine: Boolean) {
        try {
            val bearer = authRepo.load()
            // A missing token throws NullPointerException here, and the catch below wraps it like
            // any other failure.
            val headers = BearerAuthHeaders.bearerHeader(bearer!!)

            val call = api.solvaRenSaveSettings(headers, RequestData(ITrackingApi.SolvaRenSettings(autoDefine)))
            val response = call.execute()
            val responseData = response.body()
            if (response.isSuccessful && responseData != null && responseData.isSuccessful) {
                // The value stored is the one the server echoes back, not the requested
                // autoDefine.
                prefs.autoDefineJourneys = responseData.data!!.isDefine
                return
            } else {
                // The error body is parsed in the ResponseData shape only to check whether its
                // status is DEFINE_JOURNEYS_FIRST.
                val errorResponseData = parseErrorBody(response.errorBody()!!)
                Logger.getGlobal().log(Level.SEVERE, errorResponseData.toString())
                if (errorResponseData?.status == ApiError.DEFINE_JOURNEYS_FIRST) {
                    Logger.getGlobal().log(Level.SEVERE, errorResponseData.status.toString())
                    // Because this throw sits inside the try, the catch wraps it. Callers
                    // therefore see CannotWriteSettingsException with DefineJourneysFirstException
                    // as its cause.
                    throw DefineJourneysFirstException()
                }
            }
        } catch (e: Throwable) {
            throw CannotWriteSettingsException(e)
        }
        // Reached when the error status is anything other than DEFINE_JOURNEYS_FIRST, and no cause
        // is attached.
        throw CannotWriteSettingsException()
    }

    override fun read(): Boolean {
        try {
            val token = authRepo.load()
            val headers = BearerAuthHeaders.bearerHeader(token!!)
            val call = api.solvaRenListSettings(headers)
            val response = call.execute()
            val responseData = response.body()
            if (response.isSuccessful && responseData != null && responseData.isSuccessful) {
                prefs.autoDefineJourneys = responseData.data!!.isDefine
                return responseData.data.isDefine
            }
        } catch (e: Throwable) {
            throw CannotReadSettingsException(e)
        }
        // Reached when the request completes but the HTTP status or the envelope flag is not
        // successful. No cause is attached.
        throw CannotReadSettingsException()
    }

    override fun load(): Boolean {
        return readCachedFlag() ?: read()
    }

    private fun parseErrorBody(responseBody: ResponseBody): ResponseData<Any?>? {
        // A Retrofit converter for the raw ResponseData class turns the error JSON into an
        // envelope whose data is untyped.
        val converter = retrofit.responseBodyConverter<ResponseData<Any?>>(
            ResponseData::class.java.kotlin.java,
            emptyArray()
        )
        return converter.convert(responseBody)
    }
}
