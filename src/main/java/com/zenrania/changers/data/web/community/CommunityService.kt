/*
 * Wraps the Retrofit community API for the two paged post lists. Each method turns a raw token
 * into the Authorization value with BearerAuthHeaders.bearerHeader and returns the unexecuted Call
 * for the caller to run.
 */
package com.zenrania.changers.data.web.community

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.community.WallData
import retrofit2.Call
import retrofit2.Retrofit

class CommunityService(sstClient: Retrofit) :
    BaseApiClient<ICommunityApi>(sstClient) {
    protected val api: ICommunityApi = sstClient.create(ICommunityApi::class.java)


    fun listOwnPosts(authToken: String, limit: Int, offset: Int): Call<ResponseData<WallData>> {
        return api.listOwnPosts(BearerAuthHeaders.bearerHeader(authToken), limit, offset)
    }

    fun listPosts(authToken: String, limit: Int, offset: Int): Call<ResponseData<WallData>> {
        return api.listPosts(BearerAuthHeaders.bearerHeader(authToken), limit, offset)
    }
}
