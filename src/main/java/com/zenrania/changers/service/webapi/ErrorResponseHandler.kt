/*
 * Decodes a failed response's error body with the tracking API's Retrofit converter and reacts to
 * its status: an unsupported app version records a pending upgrade value in preferences, and an
 * invalid user token is flagged in preferences and invalidated.
 */
package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response

fun <T> handleErrorResponse(response: Response<ResponseData<T>>?, trackingApi: TrackingApi) {
    val converter: Converter<ResponseBody, ResponseData<T>> = trackingApi.retrofit.responseBodyConverter(ResponseData::class.java, arrayOfNulls(0))
    try {
        // A null response, error body or converted value throws here and is swallowed by the
        // catch, so the call then changes nothing.
        val errorBodyObj: ResponseData<T> = converter.convert(response!!.errorBody()!!)!!
        when (errorBodyObj.status) {
            ApiError.UNSUPPORTED_APP_VERSION -> App.prefs.versionNeedingUpgrade = 5309
            ApiError.INVALID_USER_TOKEN -> {
                App.prefs.isAuthenticationTokenInvalid = true
                AccountAuthenticator.invalidateAuthToken()
            }
            else -> {
            }
        }
    } catch (ignored: Exception) {
    }

}
