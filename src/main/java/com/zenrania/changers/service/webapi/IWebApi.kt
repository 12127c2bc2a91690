/*
 * Declares a web API contract with default helpers that build the Retrofit client and gate
 * outgoing calls on the token. The three request helpers check the token on Dispatchers.IO, pass
 * the bearer form of the token as the first argument to the call factory and enqueue the resulting
 * call with the caller's callback. A failed check goes to callback.onFailure with
 * InvalidAuthTokenException. The two launch helpers first read authToken() on Dispatchers.Main.
 */
package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.errorhandling.AuthorizationInterceptor
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import java.util.TimeZone
import kotlin.reflect.jvm.reflect

/**
 * Implementers supply endpoint() and authToken(). The helpers send a request only when the token
 * passes isTokenValid.
 */
interface IWebApi {

    fun endpoint(): String

    fun authToken(): String?

    class InvalidAuthTokenException : Exception()

    /**
     * A new Retrofit is built on every call; requests carry the device id, agent, current locale
     * and default time zone, and AuthorizationInterceptor receives App.prefs.
     */
    fun createRetrofit(): Retrofit =
        WebClientBuilder(endpoint())
            .setDeviceId(App.deviceId)
            .setAgent(App.userAgent)
            .setXHost("allianz")
            .setIncludeDebugInterceptors(false)
            .addInterceptor(AuthorizationInterceptor(App.prefs))
            .setLocale(ValueFormatter.currentLocale(App.appContext))
            .setTimeZone(TimeZone.getDefault())
            .createRetrofit(App.appContext)

    /**
     * The caller passes the token in rather than it being read from authToken(). The check runs in
     * a GlobalScope coroutine, so this returns before anything is enqueued.
     */
    fun <T> enqueueIfAuthorized(
        token: String,
        callback: Callback<T>,
        f: (String) -> Call<T>) {

        GlobalScope.launch(Dispatchers.IO) {
            if (isTokenValid(token)) {
                f(bearerToken(token)).enqueue(callback)
            } else {
                val methodName = try {
                    // reflect() on a lambda can return null or throw; in either case the log uses
                    // "unknown".
                    f.reflect()?.name ?: "unknown"
                } catch (t: Exception) {
                    "unknown"
                }
                ChangersLogger.logMessage(
                    IWebApi::class.simpleName,
                    "Not sending request $methodName. Auth token is invalid."
                )
                // The callback receives null as the Call, so its onFailure must not use the call
                // argument.
                callback.onFailure(null, InvalidAuthTokenException())
            }
        }
    }

    fun <T, Z> launchAuthorizedCallWithArg(
        callback: Callback<T>,
        z: Z,
        f: (String, Z) -> Call<T>
    ) {
        // authToken() is read on the main dispatcher, then a separate GlobalScope coroutine on IO
        // checks it and enqueues; the !! below runs only after isTokenValid has passed.
        GlobalScope.launch(Dispatchers.Main) {
            val token = authToken()
            GlobalScope.launch(Dispatchers.IO) {
                if (isTokenValid(token)) {
                    f(bearerToken(token!!), z).enqueue(callback)
                } else {
                    val methodName = try {
                        // Throwable is caught here, so errors from reflection also fall back to
                        // "unknown".
                        f.reflect()?.name ?: "unknown"
                    } catch (t: Throwable) {
                        "unknown"
                    }
                    ChangersLogger.logMessage(
                        IWebApi::class.simpleName,
                        "Not sending request $methodName. Auth token is invalid."
                    )
                    callback.onFailure(null, InvalidAuthTokenException())
                }
            }
        }
    }

    /**
     * Works like launchAuthorizedCallWithArg with two arguments, passed to f in the order y, z
     * after the bearer token.
     */
    fun <T, Y, Z> launchAuthorizedCall(
        callback: Callback<T>,
        y: Y,
        z: Z,
        f: (String, Y, Z) -> Call<T>) {

        GlobalScope.launch(Dispatchers.Main) {
            val token = authToken()
            GlobalScope.launch(Dispatchers.IO) {
                if (isTokenValid(token)) {
                    f(bearerToken(token!!), y, z).enqueue(callback)
                } else {
                    val methodName = try {
                        f.reflect()?.name ?: "unknown"
                    } catch (t: Exception) {
                        "unknown"
                    }
                    ChangersLogger.logMessage(
                        IWebApi::class.simpleName,
                        "Not sending request $methodName. Auth token is invalid."
                    )
                    callback.onFailure(null, InvalidAuthTokenException())
                }
            }
        }
    }
}
