/*
 * Serves sign-up, login, password reset and organisation matching through a single object. Its
 * Retrofit instance, IUserApi and IOrganisationApi are created once, when the object is first
 * accessed. Sign-up and login results go to plain Retrofit callbacks. A caller can pass a failed
 * response to parseErrorType or parseUserDetails, which convert the error body into an ApiError or
 * Details using converters taken from the same Retrofit instance.
 */
package com.zenrania.changers.service.webapi.retrofit

import com.zenrania.changers.data.web.IOrganisationApi
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.user.Details
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.data.web.user.IUserApi.CreateUserRequestData
import com.zenrania.changers.data.web.user.IUserApi.CreateUserResponseData
import com.zenrania.changers.data.web.user.IUserApi.ForgotPasswordRequestData
import com.zenrania.changers.data.web.user.IUserApi.LogUserInRequestData
import com.zenrania.changers.data.web.user.IUserApi.LogUserInResponseData
import com.zenrania.changers.data.web.user.IUserApi.LoginErrorResponse
import com.zenrania.changers.data.web.user.IUserApi.RegisterErrorResponse
import com.zenrania.changers.domain.model.challenge.OrganisationMatchResponseData
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import com.zenrania.changers.data.web.shared.ServerConfig

object ChangersWebApi : IWebApi {

    /**
     * This must stay above the converter properties, because object properties initialise from top
     * to bottom and both converter initialisers read retrofit.
     */
    private val retrofit = createRetrofit()

    private val userApi: IUserApi = retrofit.create(IUserApi::class.java)
    private val organisationApi = retrofit.create(IOrganisationApi::class.java)

    override fun createRetrofit(): Retrofit = super.createRetrofit()

    override fun authToken(): String = ""

    override fun endpoint(): String = ServerConfig.url("https://api.service.example/api/")

    fun createUser(
        data: CreateUserRequestData,
        callback: Callback<ResponseData<CreateUserResponseData>>
    ) = userApi.createUser(data).enqueue(callback)

    /**
     * The converter is looked up with an empty annotation array, so it is selected only by the
     * LoginErrorResponse type.
     */
    private var errorConverter: Converter<ResponseBody, LoginErrorResponse> =
        retrofit.responseBodyConverter(LoginErrorResponse::class.java, arrayOfNulls<Annotation>(0))

    // Falls back to UNKNOWN_ERROR when there is no error body or it cannot be parsed.
    fun parseErrorType(response: Response<ResponseData<LogUserInResponseData>>?): ApiError {
        var error: ApiError = ApiError.UNKNOWN_ERROR
        val errorBody = response?.errorBody()

        errorBody?.let {
            try {
                // A body that parses but has no details keeps the default value. An exception from
                // malformed content is printed and swallowed, so the caller gets an ApiError
                // instead of an exception.
                errorConverter.convert(it)?.details?.let { details ->
                    error = details
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return error
    }

    private var userDetailsConverter: Converter<ResponseBody, RegisterErrorResponse> =
        retrofit.responseBodyConverter(RegisterErrorResponse::class.java, arrayOfNulls<Annotation>(0))

    /**
     * Returns null when the response is null, has no error body, converts to null, or throws
     * during conversion; otherwise it returns the details of the parsed RegisterErrorResponse.
     */
    fun parseUserDetails(response: Response<ResponseData<CreateUserResponseData>>?): Details? {
        val errorBody = response?.errorBody()

        return errorBody?.let {
            try {
                userDetailsConverter.convert(it)?.let { response ->
                    response.details
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // null is the value of the catch block and therefore of the let, so a parse
                // failure looks the same to the caller as a missing error body.
                null
            }
        }
    }

    /**
     * This takes a plain Callback rather than a BaseCallback, so the caller receives the raw
     * Response and can pass a failed one to parseErrorType.
     */
    fun logUserIn(
        data: LogUserInRequestData,
        callback: Callback<ResponseData<LogUserInResponseData>>
    ) = userApi.logUserIn(data).enqueue(callback)

    fun requestPasswordReset(
        data: ForgotPasswordRequestData,
        callback: BaseCallback<Any>
    ) = userApi.requestResetUserPassword(data).enqueue(callback)

    /**
     * matchHandle is sent unchanged, and this is the only method here that calls organisationApi
     * instead of userApi.
     */
    fun matchOrganisation(
        matchHandle: String,
        callback: BaseCallback<OrganisationMatchResponseData>
    ) = organisationApi.matchOrganization(matchHandle).enqueue(callback)

}
