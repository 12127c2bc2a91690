/*
 * Loads one page of the general post wall with a synchronous CommunityService request authorised
 * by the stored token. Either the wall data comes back or the error mapped from the response is
 * thrown.
 */
package com.zenrania.changers.data.repository.community

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.community.CommunityService
import com.zenrania.changers.domain.model.community.WallData
import com.zenrania.changers.domain.usecase.community.ReadPosts
import retrofit2.Retrofit
import java.io.IOException

class PostsRepository constructor(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) :  ReadPosts.PostsRepository {

    private val communityApi = CommunityService(sstClient)

    @Throws(IOException::class)
    override fun fetchPosts(limit: Int, page: Int): WallData {
        // Throws NullPointerException when storage has no token, so no request is made.
        val token = userTokenRepository.load()!!
        // Arguments go out as page then limit, swapped relative to fetchPosts.
        val call = communityApi.listPosts(token, page, limit)
        val response = call.execute()
        val data = response.body()
        // A successful HTTP status alone is not enough: the body must carry data and flag itself
        // successful, otherwise the mapped error is thrown.
        if (response.isSuccessful && data?.data != null && data.isSuccessful) {
            return data.data
        } else {
            throw communityApi.mapResponseError(response, call)
        }
    }
}
