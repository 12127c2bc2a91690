/*
 * Exposes community posts, comments, likes and post images as calls on a Retrofit-created
 * ICommunityApi. Every method except listComments passes its arguments and a method reference of
 * that interface to launchAuthorizedCall or launchAuthorizedCallWithArg, which report through a
 * BaseCallback. listComments adds the bearer header itself and returns the Call for the caller to
 * run. The token is read from storage on every request.
 */
package com.zenrania.changers.service.webapi.g

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import okhttp3.MultipartBody
import retrofit2.Call
import com.zenrania.changers.data.web.shared.ServerConfig

class CommunityWebApi(private val authRepo: Storage<String>) : IWebApi {

    /**
     * Created once at construction and shared by every method below.
     */
    private var api: ICommunityApi = createRetrofit().create(ICommunityApi::class.java)

    override fun endpoint(): String {
        return ServerConfig.url("https://api.community.example/api/")
    }

    override fun authToken(): String {
        // The !! throws NullPointerException when storage holds no token, so a token must be
        // stored before any request method is used.
        return authRepo.load()!!
    }

    /**
     * Because the defaulted limit comes before the required offset, callers name offset, e.g.
     * listComments(7, offset = 100) sends limit 50 with offset 100.
     */
    fun listComments(
        postId: Long,
        limit: Int = 50,
        offset: Int
    ): Call<ResponseData<ICommunityApi.ListCommentsResponse>> {
        return api.listComments(BearerAuthHeaders.bearerHeader(authToken()), postId, limit, offset)
    }

    fun createComment(postId: Long, data: ICommunityApi.EditCommentData, callback: BaseCallback<ICommunityApi.Comment>) {
        launchAuthorizedCall(callback, postId, data, api::createComment)
    }

    fun editComment(commentId: Long, data: ICommunityApi.EditCommentData, callback: BaseCallback<ICommunityApi.Comment>) {
        launchAuthorizedCall(callback, commentId, data, api::editComment)
    }

    fun deleteComment(commentId: Long, callback: BaseCallback<Unit>) {
        launchAuthorizedCallWithArg(callback, commentId, api::deleteComment)
    }

    fun likeComment(commentId: Long, callback: BaseCallback<ICommunityApi.LikeData>) {
        // likePost calls the same api::like, and this first argument ("comment" here, "post"
        // there) selects the target kind.
        launchAuthorizedCall(callback, "comment", commentId, api::like)
    }

    fun createPost(data: ICommunityApi.NewPostData, callback: BaseCallback<Post>) {
        launchAuthorizedCallWithArg(callback, data, api::createPost)
    }

    fun editPost(data: ICommunityApi.EditPostData, postId: Long, callback: BaseCallback<Post>) {
        // The id goes to the helper before data, in the same order as createComment and
        // editComment, even though editPost's own parameters list data first.
        launchAuthorizedCall(callback, postId, data, api::editPost)
    }

    fun deletePost(postId: Long, callback: BaseCallback<Unit>) {
        launchAuthorizedCallWithArg(callback, postId, api::deletePost)
    }

    fun getPost(postId: Long, callback: BaseCallback<Post>) {
        launchAuthorizedCallWithArg(callback, postId, api::getPost)
    }

    fun likePost(postId: Long, callback: BaseCallback<ICommunityApi.LikeData>) {
        launchAuthorizedCall(callback, "post", postId, api::like)
    }

    fun attachImage(postId: Long, image: MultipartBody.Part, callback: BaseCallback<Post>) {
        launchAuthorizedCall(callback, postId, image, api::attachImage)
    }

    fun deleteImage(postId: Long, callback: BaseCallback<Post>) {
        launchAuthorizedCallWithArg(callback, postId, api::deleteImage)
    }
}
