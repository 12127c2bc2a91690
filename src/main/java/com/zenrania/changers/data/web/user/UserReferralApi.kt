/*
 * Declares the Retrofit call that fetches a user's referral statistics as
 * ResponseData<UserReferral>, with the Authorization header value supplied by the caller.
 */
package com.zenrania.changers.data.web.user

import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.profile.UserReferral
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

interface UserReferralApi {
    @Headers("Content-Type: application/json")
    @GET("user-referral/user-statistics/")
    fun readProfile(@Header("Authorization") authorization: String): Call<ResponseData<UserReferral>>
}
