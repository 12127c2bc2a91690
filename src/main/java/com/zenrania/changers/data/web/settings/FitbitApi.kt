/*
 * Builds the Fitbit OAuth authorization link and exchanges the returned authorization code for
 * tokens. The exchange goes through a Retrofit service that is created once, the first time the
 * object is used. The init block joins an OkHttp client with RequestInterceptor, a Gson converter
 * and the base URL passed through ServerConfig.url into IFitbitApi. requestToken2 is the only way
 * to reach that service from outside. Callers get back a Call that they must run themselves, and
 * its JSON body is parsed into AuthToken.
 */
package com.zenrania.changers.data.web.settings

import android.net.Uri
import androidx.annotation.Keep
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.concurrent.TimeUnit
import com.zenrania.changers.data.web.shared.ServerConfig

object FitbitApi {

    private val api: IFitbitApi

    init {
        // Writes get one minute, while connecting and reading get 30 seconds each.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()

        // The underscore naming policy applies only to fields without @SerializedName, and every
        // AuthToken field names itself, so the policy leaves that mapping unchanged.
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        val retrofit = Retrofit.Builder()
            .baseUrl(ServerConfig.url("https://api.fitbit.com/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()

        api = retrofit.create(IFitbitApi::class.java)
    }

    /**
     * Uri.Builder percent-encodes query values, so the space in scope and the colon and slashes in
     * redirect_uri go out encoded. The client_id and redirect_uri here must match the defaults in
     * requestToken, because the token exchange sends them again.
     */
    fun authorizationUrl(): String {
        return Uri.Builder()
            .scheme("https")
            .authority("www.fitbit.com")
            .appendPath("oauth2")
            .appendPath("authorize")
            .appendQueryParameter("client_id", "YOUR_FITBIT_CLIENT_ID")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "activity location")
            .appendQueryParameter("redirect_uri", "com.example.app://connect/fitbit")
            .build().toString()
    }

    /**
     * Only the code is passed, so every other form field keeps its default from
     * IFitbitApi.requestToken.
     */
    fun requestToken2(code: String): Call<IFitbitApi.AuthToken> {
        return api.requestToken(code)
    }

    @Keep
    interface IFitbitApi {

        /**
         * The fields are sent as a form-encoded body, and the relative path is resolved against
         * the base URL set in init.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        fun requestToken(
            @Field("code") code: String,
            @Field("client_id") clientId: String = "YOUR_FITBIT_CLIENT_ID",
            @Field("redirect_uri") redirectUri: String = "com.example.app://connect/fitbit",
            @Field("grant_type") grantType: String = "authorization_code",
            @Field("expires_in") expiration: String = "31536000",
        ): Call<AuthToken>

        /**
         * expiresIn and success are non-null primitives, so when the JSON lacks them they come out
         * as 0 and false rather than null.
         */
        data class AuthToken(
            @SerializedName("access_token") val accessToken: String?,
            @SerializedName("expires_in") val expiresIn: Int,
            @SerializedName("refresh_token") val refreshToken: String?,
            @SerializedName("token_type") val tokenType: String?,
            @SerializedName("user_id") val userId: String?,
            @SerializedName("success") val success: Boolean,
            @SerializedName("errors") val errors: List<*>?
        )

    }

    /**
     * Returns the authorization host with no trailing slash, which is separate from the API base
     * URL that Retrofit uses.
     */
    fun getBaseUrl(): String = "https://www.fitbit.com"

}
