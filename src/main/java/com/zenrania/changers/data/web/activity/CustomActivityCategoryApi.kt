/*
 * Gives callers unexecuted Retrofit calls for the list of custom activity categories and for the
 * activities in one category. Each public method wraps the token with BearerAuthHeaders before
 * delegating to the generated interface proxy.
 */
package com.zenrania.changers.data.web.activity

import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

class CustomActivityCategoryApi(retrofitClient: Retrofit) :
    BaseApiClient<CustomActivityCategoryApi.CustomActivityCategoryWebApi>(retrofitClient) {

    /**
     * The proxy is created from the same Retrofit instance given to BaseApiClient, so requests and
     * error mapping share one converter setup.
     */
    protected val webApi: CustomActivityCategoryWebApi =
        retrofitClient.create(CustomActivityCategoryWebApi::class.java)

    /**
     * categoryId fills the {id} path segment, so 7 requests
     * custom-activity-category/7/custom-activities/ relative to the client's base URL.
     */
    fun fetchCategoryActivities(
        authorization: String,
        categoryId: Long
    ): Call<ResponseData<List<CustomActivitySpecResponse>>> =
        webApi.requestCategoryActivities(BearerAuthHeaders.bearerHeader(authorization), categoryId)

    /**
     * Returns the categories themselves, whose ids can then be passed to fetchCategoryActivities.
     */
    fun fetchCategories(
        authorization: String
    ): Call<ResponseData<List<CustomActivityCategory>>> =
        webApi.requestCategories(BearerAuthHeaders.bearerHeader(authorization))

    interface CustomActivityCategoryWebApi {

        @Headers("Content-Type: application/json")
        @GET("custom-activity-category/")
        fun requestCategories(@Header("Authorization") bearerToken: String): Call<ResponseData<List<CustomActivityCategory>>>

        @Headers("Content-Type: application/json")
        @GET("custom-activity-category/{id}/custom-activities/")
        fun requestCategoryActivities(
            @Header("Authorization") bearerToken: String,
            @Path("id") categoryId: Long
        ): Call<ResponseData<List<CustomActivitySpecResponse>>>

    }
}
