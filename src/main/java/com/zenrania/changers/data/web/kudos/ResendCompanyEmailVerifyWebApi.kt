/*
 * Asks the server to resend the verification email for a company address. sendVerification reads
 * the stored auth token and posts the address synchronously. It throws the error from
 * mapResponseError when the status is not successful, and it ignores any response body.
 */
package com.zenrania.changers.data.web.kudos

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.usecase.kudos.ResendCompanyEmailVerify
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

class ResendCompanyEmailVerifyWebApi(
    sstClient: Retrofit,
    private val authRepo: Storage<String>
) : BaseApiClient<ResendCompanyEmailVerifyWebApi.ConfirmEmailWebApi>(sstClient), ResendCompanyEmailVerify.VerifyApi {

    private val service: ConfirmEmailWebApi = sstClient.create(ConfirmEmailWebApi::class.java)

    fun getApi(): ConfirmEmailWebApi {
        return service
    }

    override fun sendVerification(companyEmail: String) {
        // Throws NullPointerException if no token has been stored.
        val authToken = authRepo.load()!!
        val resendCall = getApi().resendVerify(
            authToken = BearerAuthHeaders.bearerHeader(authToken),
            data = ResendConfirmationEmailRequest(companyEmail)
        )
        // Blocks the current thread until the server answers, so callers must run this off the
        // main thread.
        val resendResponse = resendCall.execute()

        if (!resendResponse.isSuccessful) {
            throw mapResponseError(resendResponse, resendCall)
        }
    }

    interface ConfirmEmailWebApi {
        @Headers("Content-Type: application/json")
        @POST("email/resend-verify")
        fun resendVerify(
            @Header("Authorization") authToken: String,
            @Body data: ResendConfirmationEmailRequest
        ): Call<Any>
    }

    /**
     * Request body in which type defaults to company_email, so callers supply only the address.
     */
    data class ResendConfirmationEmailRequest(
        val email: String,
        val type: String = "company_email"
    )
}
