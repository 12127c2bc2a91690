package com.zenrania.changers.data.web.settings

import android.net.Uri
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit
import com.zenrania.changers.data.web.shared.ServerConfig

/**
 * Helpers for Misfit OAuth
 */
object MisfitClient {
    /**
     *  Request data for exchange token
     * @property grantType type of grant, i.e. authorization_code
     * @property code one-time use code from previous step
     * @property redirectUri uri we will be redirected to if access is granted
     * @property clientId our client id
     * @property clientSecret our client secret
     */
    data class RequestBody(
        @SerializedName("grant_type") private val grantType: String = "authorization_code",
        @SerializedName("code") private val code: String,
        @SerializedName("redirect_uri") private val redirectUri: String = "com.zenrania.changers://connect/misfit",
        @SerializedName("client_id") private val clientId: String = "YOUR_MISFIT_CLIENT_ID",
        @SerializedName("client_secret") private val clientSecret: String = "YOUR_MISFIT_CLIENT_SECRET"
    )

    /**
     * Interface for exchange token API call
     */
    interface MisfitTokenApi {

        @POST("auth/tokens/exchange")
        fun exchangeToken(
            @Body requestBody: RequestBody
        ): Call<AuthToken>

    }

    /**
     * Authentication token representation
     * @property accessToken access token
     * @property tokenType type of token
     */
    data class AuthToken(
        @SerializedName("access_token") var accessToken: String? = null,
        @SerializedName("token_type") var tokenType: String? = null
    )

    /**
     * Assigned once in init, which runs on first access of this object, so every caller shares one
     * client.
     */
    private val api: MisfitTokenApi

    init {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()

        // All request and response fields carry @SerializedName, which takes precedence over this
        // naming policy.
        val gsonBuilder: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        // Retrofit rejects a base URL whose path does not end in "/", so the trailing slash must
        // stay.
        val misfitRetrofit: Retrofit = Retrofit.Builder()
            .baseUrl(ServerConfig.url("https://api.misfitwearables.com/"))
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder))
            .client(client)
            .build()

        api = misfitRetrofit.create(MisfitTokenApi::class.java)
    }

    /**
     * Builds authorization url of the Misfit auth page
     *
     * @return formatted authorization url
     */
    fun buildAuthorizeUrl(): String =
        Uri.Builder()
            .scheme("https")
            .authority("api.misfitwearables.com")
            .appendPath("auth")
            .appendPath("dialog")
            .appendPath("authorize")
            .appendQueryParameter("client_id", "YOUR_MISFIT_CLIENT_ID")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "public,birthday,email")
            .appendQueryParameter("redirect_uri", "com.zenrania.changers://connect/misfit")
            .build()
            .toString()

    /**
     * Allows us to exchange our obtained code for access token
     *
     * @param code obtained OAuth code
     *
     * @return call returning the access token
     */
    fun exchangeCode(code: String): Call<AuthToken> {
        // Only the code varies per call. The other fields take their defaults, and the
        // redirect_uri default must match the one sent in buildAuthorizeUrl or the exchange is
        // refused.
        val requestData = RequestBody(
            code = code
        )

        // Returns an unexecuted Call. Nothing is sent until the caller executes or enqueues it.
        return api.exchangeToken(requestData)
    }

    /**
     * Provides base website url
     *
     * @return website url
     */
    fun getWebsiteUrl(): String {
        return "https://misfit.com/"
    }
}
