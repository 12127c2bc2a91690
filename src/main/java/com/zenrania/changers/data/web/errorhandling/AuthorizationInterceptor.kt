/*
 * Each OkHttp request runs unchanged; when the response status falls in
 * HttpStatusRange.UNAUTHORIZED, the subscribed flag in UserPreferences is cleared before the
 * response is returned.
 */
package com.zenrania.changers.data.web.errorhandling

import com.zenrania.changers.data.local.prefs.UserPreferences

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

// Marks the stored preferences whenever the server answers with 401.
class AuthorizationInterceptor(private val prefs: UserPreferences) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // If proceed throws an IOException, the exception propagates and the flag is left as it
        // is.
        val response = chain.proceed(chain.request())

        // UNAUTHORIZED covers only 401, so a 403 does not touch the flag.
        if(HttpStatusRange.UNAUTHORIZED.range.contains(response.code())){
            prefs.setSubscribed(false)
        }

        return response
    }

}
