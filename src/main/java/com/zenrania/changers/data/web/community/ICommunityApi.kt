/*
 * Declares the Retrofit endpoints for the community feed: posts, comments, likes, post images and
 * a count of new activity. It also declares the Gson-mapped request and response bodies these
 * endpoints carry. Every method takes the finished Authorization header value from the caller, so
 * the bearer string is built outside, as CommunityService does. Each call returns an unexecuted
 * Call wrapping ResponseData, and the caller chooses between execute and enqueue. Paged lists put
 * limit and offset in the URL path, not in query parameters.
 */
package com.zenrania.changers.data.web.community

import androidx.annotation.Keep
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.community.CommunityUser
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.domain.model.community.WallData
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import okhttp3.MultipartBody
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Keep stops code shrinking from removing or renaming this interface, whose annotations Retrofit
 * reads by reflection at runtime.
 */
@Keep
interface ICommunityApi {

    @Headers("Content-Type: application/json")
    @POST("social/post/")
    fun createPost(
        @Header("Authorization") authToken: String,
        @Body data: NewPostData
    ): Call<ResponseData<Post>>

    @Headers("Content-Type: application/json")
    @PUT("social/post/{post_id}")
    fun editPost(
        @Header("Authorization") authToken: String,
        @Path("post_id") postId: Long,
        @Body data: EditPostData
    ): Call<ResponseData<Post>>

    @Headers("Content-Type: application/json")
    @DELETE("social/post/{post_id}")
    fun deletePost(
        @Header("Authorization") authToken: String,
        @Path("post_id") postId: Long
    ): Call<ResponseData<Unit>>

    /**
     * The type string is its own path segment ahead of the id, so one method covers every type
     * value the server accepts; the reply carries a single like flag in LikeData.
     */
    @Headers("Content-Type: application/json")
    @POST("social/like/{type}/{id}")
    fun like(
        @Header("Authorization") authToken: String,
        @Path("type") type: String,
        @Path("id") postId: Long
    ): Call<ResponseData<LikeData>>

    /**
     * Sent as multipart rather than JSON, so no fixed Content-Type header is declared; the image
     * part is posted under the post id and the reply is a Post.
     */
    @Multipart
    @POST("social/post/{id}/image/")
    fun attachImage(
        @Header("Authorization") authToken: String,
        @Path("id") postId: Long,
        @Part image: MultipartBody.Part
    ): Call<ResponseData<Post>>

    @Headers("Content-Type: application/json")
    @DELETE("social/post/{id}/image/")
    fun deleteImage(
        @Header("Authorization") authToken: String,
        @Path("id") postId: Long
    ): Call<ResponseData<Post>>

    @GET("social/activity/new")
    @Headers("Content-Type: application/json")
    fun countCommunityActivity(
        @Header("Authorization") authToken: String
    ): Call<ResponseData<Int>>

    /**
     * Example: limit 20 and offset 40 request social/post/list/20/40; listOwnPosts below uses the
     * same scheme under social/user/.
     */
    @GET("social/post/list/{limit}/{offset}")
    @Headers("Content-Type: application/json")
    fun listPosts(
        @Header("Authorization") authToken: String,
        @Path("limit") limit: Int,
        @Path("offset") offset: Int
    ): Call<ResponseData<WallData>>

    @GET("social/user/post/list/{limit}/{offset}")
    @Headers("Content-Type: application/json")
    fun listOwnPosts(
        @Header("Authorization") authToken: String,
        @Path("limit") limit: Int,
        @Path("offset") offset: Int
    ): Call<ResponseData<WallData>>

    @GET("social/post/{id}")
    @Headers("Content-Type: application/json")
    fun getPost(
        @Header("Authorization") authToken: String,
        @Path("id") id: Long
    ): Call<ResponseData<Post>>

    @GET("social/comment/{post_id}/list/{limit}/{offset}")
    @Headers("Content-Type: application/json")
    fun listComments(
        @Header("Authorization") authToken: String,
        @Path("post_id") postId: Long,
        @Path("limit") limit: Int,
        @Path("offset") offset: Int,
    ): Call<ResponseData<ListCommentsResponse>>

    @Headers("Content-Type: application/json")
    @POST("social/comment/{post_id}")
    fun createComment(
        @Header("Authorization") authToken: String,
        @Path("post_id") postId: Long,
        @Body data: EditCommentData
    ): Call<ResponseData<Comment>>

    @Headers("Content-Type: application/json")
    @PUT("social/comment/{comment_id}")
    fun editComment(
        @Header("Authorization") authToken: String,
        @Path("comment_id") commentId: Long,
        @Body data: EditCommentData
    ): Call<ResponseData<Comment>>

    @Headers("Content-Type: application/json")
    @DELETE("social/comment/{comment_id}")
    fun deleteComment(
        @Header("Authorization") authToken: String,
        @Path("comment_id") comment_id: Long
    ): Call<ResponseData<Unit>>

    /**
     * The JSON key comment maps to text, and like is a nullable var that callers can change in
     * place.
     */
    data class Comment(
        @SerializedName("id") val id: Long,
        @SerializedName("user") val user: CommunityUser,
        @SerializedName("comment") val text: String,
        @SerializedName("post_id") val postId: Long,
        @SerializedName("like_count") val likeCount: Int,
        @SerializedName("created_at") val createdAt: DateTime,
        @SerializedName("updated_at") val updatedAt: DateTime,
        @SerializedName("like") var like: Boolean?
    ) : Serializable {
        // A fixed serialVersionUID stops Java serialization from deriving one from the class
        // shape, so edits to the class leave the stream id unchanged.
        companion object {
            private const val serialVersionUID: Long = -6499947629548308L
        }
    }

    /**
     * Page body for listComments; total and comments are separate JSON fields, so the list size
     * need not equal total.
     */
    data class ListCommentsResponse(
        @SerializedName("total") var total: Int,
        @SerializedName("comments") var comments: List<Comment>
    )

    /**
     * Body for createPost; an empty teamIds list is still sent, as an empty JSON array.
     */
    data class NewPostData(
        @SerializedName("post") val post: String,
        @SerializedName("team_ids") val teamIds: List<Long>
    )

    data class EditPostData(
        @SerializedName("post") val post: String
    )

    /**
     * Shared by createComment and editComment; the Kotlin name text maps to the JSON key comment,
     * as in Comment.
     */
    data class EditCommentData(
        @SerializedName("comment") val text: String
    )


    data class LikeData(@SerializedName("like") var like: Boolean)

}
