/*
 * Wraps a Retrofit client so callers get a ready-to-execute call that fetches the list of activity
 * info records. The nested interface declares the endpoint, and the wrapper only forwards the
 * authorization value to it.
 */
package com.zenrania.changers.data.web.activity

import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.activity.ActivityInfo
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers

class ActivityInfoApi(sstClient: Retrofit) :
    BaseApiClient<ActivityInfoApi.ActivityInfoWebApi>(sstClient) {

    protected val webApi: ActivityInfoWebApi =
        sstClient.create(ActivityInfoWebApi::class.java)

    /**
     * The authorization string is passed unchanged as the header value, so the caller must supply
     * the complete header text.
     */
    fun fetchActivityInfo(authorization: String): Call<ResponseData<List<ActivityInfo>>> =
        webApi.requestActivityInfo(authorization)


    interface ActivityInfoWebApi {

        @Headers("Content-Type: application/json")
        @GET("activity/info/")
        fun requestActivityInfo(@Header("Authorization") bearerToken: String): Call<ResponseData<List<ActivityInfo>>>


    }
}
