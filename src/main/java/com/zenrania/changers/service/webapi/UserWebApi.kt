/*
 * Sends login and registration requests through ChangersWebApi and turns each Retrofit callback
 * into calls on the caller's listener. A successful login passes the returned token on. A failed
 * login that carries both Retry-After and X-RateLimit-Reset reports those values; otherwise the
 * parsed API error picks the listener method. A successful registration passes the created user
 * data; otherwise the first email validation error picks between onUserRefresh and a named error.
 * Transport failures call a single listener method in each case.
 */
package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.service.webapi.retrofit.ChangersWebApi
import com.zenrania.commonclient.flow.listener.LoginResultListener
import com.zenrania.commonclient.flow.listener.RegisterResultListener
import com.zenrania.commonclient.format.ChangersLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object UserWebApi {

    fun login(email: String, password: String, organisationPassword: String?, callback: LoginResultListener) {
        val request = IUserApi.LogUserInRequestData(email, password, organisationPassword)
        ChangersWebApi.logUserIn(request, LoginCallback(callback))
    }

    fun register(uuid: String, firstName: String, lastName: String, email: String, password: String,
                 organisationPassword: String?, organisationEmail: String?, marketingEmailOptIn: Boolean,
                 refereeId: String, callback: RegisterResultListener) {
        val request = IUserApi.CreateUserRequestData(firstName, lastName, email, password, organisationPassword, organisationEmail, marketingEmailOptIn, refereeId)
        ChangersWebApi.createUser(request, RegisterCallback(callback))
    }

    private class LoginCallback(val callback: LoginResultListener): Callback<ResponseData<IUserApi.LogUserInResponseData>> {
        /**
         * A network failure or other thrown error reaches the listener as onBegin, and the
         * throwable is discarded.
         */
        override fun onFailure(call: Call<ResponseData<IUserApi.LogUserInResponseData>>?, t: Throwable?) {
            callback.onBegin()
        }

        override fun onResponse(call: Call<ResponseData<IUserApi.LogUserInResponseData>>, response: Response<ResponseData<IUserApi.LogUserInResponseData>>?) {
            // The body is read as a wildcard ResponseData so its own success flag can be checked.
            // HTTP success and that flag must both be true, so a 200 with an unsuccessful payload
            // takes the error path.
            val data = response?.body() as ResponseData<*>?
            if (response?.isSuccessful == true && data?.isSuccessful == true) {
                ChangersLogger.logMessage(UserWebApi::class.java.simpleName, "LOGIN WORKS [\n$data\n]")
                val userData = data.data as IUserApi.LogUserInResponseData
                callback.onDetail(userData.token)
            } else {
                val headers = response?.headers()?.toMultimap() ?: emptyMap()
                // Only the first value of each header is read, and a value that is missing or not
                // a whole number becomes null.
                val retryAfter = headers["Retry-After"]?.firstOrNull()?.toLongOrNull()
                val xRateLimitReset = headers["X-RateLimit-Reset"]?.firstOrNull()?.toLongOrNull()
                // Both rate limit headers present: report the limit instead of an error
                if (retryAfter != null && xRateLimitReset != null) {
                    callback.onRange(retryAfter, xRateLimitReset)
                } else {
                    // An outdated user agent records the same upgrade value as handleErrorResponse
                    // before calling onAbort. Bad credentials call onDone, and every other error
                    // is passed on as the text of its code.
                    when (val apiError = ChangersWebApi.parseErrorType(response)) {
                        ApiError.INVALID_USER_AGENT -> {
                            App.prefs.versionNeedingUpgrade = 5309
                            callback.onAbort()
                        }
                        ApiError.INVALID_CREDENTIALS -> callback.onDone()
                        else -> callback.onName("${apiError.code}")
                    }
                }
            }
        }
    }

    private class RegisterCallback(val callback: RegisterResultListener): Callback<ResponseData<IUserApi.CreateUserResponseData>> {
        /**
         * Transport failures call onLogout, and the throwable is discarded.
         */
        override fun onFailure(call: Call<ResponseData<IUserApi.CreateUserResponseData>>?, t: Throwable?) {
            callback.onLogout()
        }

        override fun onResponse(call: Call<ResponseData<IUserApi.CreateUserResponseData>>, response: Response<ResponseData<IUserApi.CreateUserResponseData>>?) {
            val data = response?.body() as ResponseData<*>?
            if (response?.isSuccessful == true && data?.isSuccessful == true) {
                callback.onUserLoaded(data.data as IUserApi.CreateUserResponseData)
            } else {
                // If the error body yields no validation details, or an empty email error list,
                // onLogin receives the name of UNKNOWN_ERROR.
                val validationResponse = ChangersWebApi.parseUserDetails(response)
                // Only the first reported error decides the outcome
                if (validationResponse != null && validationResponse.email.isNotEmpty()) {
                    when (val apiError = validationResponse.email[0]) {
                        // UNIQUE_PARAMETER on the email calls onUserRefresh; any other first error
                        // is passed to onLogin by its enum name.
                        ApiError.UNIQUE_PARAMETER -> callback.onUserRefresh()
                        else -> callback.onLogin(apiError.name)
                    }
                } else {
                    callback.onLogin(ApiError.UNKNOWN_ERROR.name)
                }
            }
        }
    }
}
