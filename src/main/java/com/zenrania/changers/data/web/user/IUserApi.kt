/*
 * Declares the Retrofit contract for account, login and profile HTTP calls, along with the
 * Gson-mapped bodies those calls send and receive. Retrofit turns each annotated method into a
 * Call, and nothing goes over the network until a caller executes or enqueues it. Authenticated
 * methods take the Authorization header value as a plain string, which the services in this
 * package build with BearerAuthHeaders before calling in. Every response payload is wrapped in
 * ResponseData with a per-endpoint type, while the two error response classes appear in no method
 * signature here.
 */
package com.zenrania.changers.data.web.user

import androidx.annotation.Keep
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.profile.OrganisationEditorials
import com.zenrania.changers.domain.model.profile.Profile
import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

@Keep
interface IUserApi {

    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL's path
     * rather than from the host root.
     */
    @Headers("Content-Type: application/json")
    @POST("user/")
    fun createUser(@Body data: CreateUserRequestData): Call<ResponseData<CreateUserResponseData>>

    @Headers("Content-Type: application/json")
    @POST("login/")
    fun logUserIn(@Body data: LogUserInRequestData): Call<ResponseData<LogUserInResponseData>>

    /**
     * The only input is the Authorization header, and the Any payload type leaves the response
     * data untyped.
     */
    @Headers("Content-Type: application/json")
    @POST("logout/")
    fun logUserOut(@Header("Authorization") authorization: String): Call<ResponseData<Any>>

    @Headers("Content-Type: application/json")
    @POST("forgot-password")
    fun requestResetUserPassword(@Body data: ForgotPasswordRequestData): Call<ResponseData<Any>>

    @Headers("Content-Type: application/json")
    @POST("change-password")
    fun requestChangeUserPassword(@Header("Authorization") authorization: String, @Body data: ForgotPasswordRequestData): Call<ResponseData<Any>>

    /**
     * Reads the caller's own profile through user/me/, so it needs no user id, unlike
     * updateProfile and the image calls.
     */
    @Headers("Content-Type: application/json")
    @GET("user/me/")
    fun readProfile(@Header("Authorization") authorization: String): Call<ResponseData<Profile>>

    /**
     * userId fills the {user_id} segment, so 42 gives user/42/, and the response carries only the
     * Profile.User part rather than a whole Profile.
     */
    @Headers("Content-Type: application/json")
    @PUT("user/{user_id}/")
    fun updateProfile(
        @Header("Authorization") authorization: String,
        @Path("user_id") userId: Long,
        @Body data: UpdateProfileRequestData
    ): Call<ResponseData<Profile.User>>

    /**
     * Takes no Authorization header, as with createUser, logUserIn and requestResetUserPassword.
     */
    @Headers("Content-Type: application/json")
    @GET("organisation/logo")
    fun organisationEditorials(): Call<ResponseData<OrganisationEditorials>>

    @Headers("Content-Type: application/json")
    @DELETE("user/{user_id}")
    fun deleteUser(@Header("Authorization") authorization: String, @Path("user_id") userId: Long): Call<ResponseData<Any>>

    @Multipart
    @POST("user/{user_id}/image/")
    fun uploadProfilePicture(
        @Header("Authorization") authorization: String,
        @Path("user_id") userId: Long,
        @Part image: MultipartBody.Part
    ): Call<ResponseData<Profile.User>>

    @Headers("Content-Type: application/json")
    @DELETE("user/{user_id}/image/")
    fun removeProfilePicture(
        @Header("Authorization") authorization: String,
        @Path("user_id") userId: Long
    ): Call<ResponseData<Profile.User>>

    @Multipart
    @POST("user/{user_id}/background-image/")
    fun uploadBackgroundImage(
        @Header("Authorization") authorization: String,
        @Path("user_id") userId: Long,
        @Part image: MultipartBody.Part
    ): Call<ResponseData<Profile.User>>

    @Headers("Content-Type: application/json")
    @DELETE("user/{user_id}/background-image/")
    fun removeBackgroundImage(
        @Header("Authorization") authorization: String,
        @Path("user_id") userId: Long
    ): Call<ResponseData<Profile.User>>

    data class CreateUserRequestData(
        @SerializedName("firstname") val firstName: String,
        @SerializedName("lastname") val lastName: String,
        @SerializedName("email") val email: String,
        @SerializedName("password") val password: String,
        @SerializedName("passphrase") val passphrase: String?,
        @SerializedName("organisation_email") val organisationEmail: String?,
        @SerializedName("email_opt_in") val marketingEmailOptIn: Boolean,
        @SerializedName("referee_id") val refereeId: String
    )

    /**
     * Both fields are nullable, so a reader must handle a response that lacks either key.
     */
    data class CreateUserResponseData(
        @SerializedName("user") val user: UserSummary? = null,
        @SerializedName("organisation") val organisation: OrganisationSummary? = null
    )

    data class LogUserInRequestData(
        @SerializedName("email") val email: String,
        @SerializedName("password") val password: String,
        @SerializedName("passphrase") val passphrase: String?
    )

    /**
     * token is nullable, so a caller must check it before using it to build later Authorization
     * headers.
     */
    data class LogUserInResponseData(
        @SerializedName("token") val token: String? = null,
        @SerializedName("user") val user: UserSummary? = null,
        @SerializedName("organisation") val organisation: OrganisationSummary? = null
    )

    /**
     * Every field is optional and defaults to null, which lets a caller set any subset.
     * updateProfile2, for example, leaves email, password and passwordConfirmation unset.
     */
    data class UpdateProfileRequestData(
        @SerializedName("firstname")
        val firstName: String? = null,
        @SerializedName("lastname")
        val lastName: String? = null,
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("password")
        val password: String? = null,
        @SerializedName("password_confirmation")
        val passwordConfirmation: String? = null,
        @SerializedName("visible")
        val visible: Boolean? = null,
        @SerializedName("public_profile_visible")
        val publicProfileVisible: Boolean? = null,
        @SerializedName("about")
        val about: String? = null,
        @SerializedName("organisation_entity_id")
        val organisationEntityId: Long? = null,
        @SerializedName("organisation_area_id")
        val organisationAreaId: Long? = null,
        @SerializedName("company_email")
        val companyEmail: String? = null
    )

    /**
     * Holds only an email, and requestChangeUserPassword uses it as its body as well.
     */
    data class ForgotPasswordRequestData(
        @SerializedName("email") val email: String
    )

    class UserSummary

    class OrganisationSummary

    /**
     * Both fields are ApiError values that default to ApiError.UNKNOWN_ERROR when built without
     * arguments, and they read the status and _details keys.
     */
    data class LoginErrorResponse(
        @SerializedName("status") val status: ApiError = ApiError.UNKNOWN_ERROR,
        @SerializedName("_details") val details: ApiError = ApiError.UNKNOWN_ERROR,
    )

    /**
     * Both fields are nullable and default to null, and details reads the same _details key as
     * LoginErrorResponse but as a Details value instead of an ApiError.
     */
    data class RegisterErrorResponse(
        @SerializedName("status") val status: ApiError? = null,
        @SerializedName("_details") val details: Details? = null,
    )
}
