/*
 * Builds the UserReferralApi proxy from the given Retrofit instance and exposes getUserStatistics.
 * That method formats the token with BearerAuthHeaders.bearerHeader and returns the unsent Call.
 */
package com.zenrania.changers.data.web.user

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.profile.UserReferral
import retrofit2.Call
import retrofit2.Retrofit

class UserReferralService(sstClient: Retrofit) : BaseApiClient<UserReferralApi>(sstClient) {

    private val api: UserReferralApi = sstClient.create(UserReferralApi::class.java)

    fun getApi(): UserReferralApi {
        return api
    }

    /**
     * Calls the endpoint method named readProfile, which reads user-referral/user-statistics/
     * rather than a profile.
     */
    fun getUserStatistics(authorization: String): Call<ResponseData<UserReferral>> {
        return getApi().readProfile(BearerAuthHeaders.bearerHeader(authorization))
    }
}
