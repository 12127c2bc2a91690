/*
 * Sends a recognition in two synchronous steps. First the image file is uploaded as multipart
 * data, then the URL the server returns goes into the recognition post along with the receiver,
 * theme, recoins, message and organisation ids. Both steps use the same stored auth token, and a
 * failed status at either step throws the error that mapResponseError builds. Because these are
 * separate requests, a failure in the second step leaves the image already uploaded.
 */
package com.zenrania.changers.data.web.kudos

import androidx.annotation.Keep
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.usecase.kudos.SendKudos
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

class SendKudosWebApi(
    sstClient: Retrofit,
    private val authRepo: Storage<String>
) : BaseApiClient<SendKudosWebApi.SendKudosApi>(sstClient), SendKudos.KudosWebApi {

    private val service = sstClient.create(SendKudosApi::class.java)

    fun getApi(): SendKudosApi = service

    override fun submit(
        companyEmail: String,
        wallet: String,
        imageFile: File,
        receiverUserId: Long?,
        theme: String,
        recoins: Int,
        message: String,
        private: Boolean,
        organisationEntityId: Long?,
        organisationAreaId: Long?
    ) {
        // Throws NullPointerException when no token is stored, before any request is made.
        val authToken = authRepo.load()!!
        val reqFile = RequestBody.create(MediaType.parse("image/*"), imageFile)
        val body = MultipartBody.Part.createFormData("image", imageFile.name, reqFile)

        val uploadImageCall = getApi().uploadImage(BearerAuthHeaders.bearerHeader(authToken), body)
        val uploadImageResponse = uploadImageCall.execute()

        if (!uploadImageResponse.isSuccessful) {
            throw mapResponseError(uploadImageResponse, uploadImageCall)
        }

        // Throws NullPointerException if a successful upload returns no body or no data, and in
        // that case the recognition is never posted.
        val imageData = uploadImageResponse.body()!!.data!!

        val postKudosCall = getApi().postRecognition(
            BearerAuthHeaders.bearerHeader(authToken),
            SendKudosBody(
                companyEmail = when (companyEmail) {
                    "n/a" -> null
                    else -> companyEmail
                },
                wallet = wallet,
                image = imageData.url,
                receiverUserId = receiverUserId,
                theme = theme,
                recoins = recoins,
                message = message,
                private = private,
                organisationEntityId = organisationEntityId,
                organisationAreaId = organisationAreaId
            )
        )
        // Blocks like the upload, so the whole submit must run off the main thread.
        val postKudosResponse = postKudosCall.execute()

        if (!postKudosResponse.isSuccessful) {
            throw mapResponseError(postKudosResponse, postKudosCall)
        }
    }

    interface SendKudosApi {

        @Multipart
        @POST("image")
        fun uploadImage(
            @Header("Authorization") authToken: String,
            @Part file: MultipartBody.Part
        ): Call<ResponseData<UploadImageResponseBody>>

        @POST("recognition")
        fun postRecognition(
            @Header("Authorization") authToken: String,
            @Body data: SendKudosBody
        ): Call<ResponseData<Any>>
    }

    /**
     * Only url is read from the upload response, and it fills the image field of the recognition
     * body.
     */
    @Keep
    data class UploadImageResponseBody(
        val url: String
    )

    @Keep
    data class SendKudosBody(
        val companyEmail: String?,
        val wallet: String,
        val image: String,
        val receiverUserId: Long?,
        val theme: String,
        val recoins: Int,
        val message: String,
        val private: Boolean,
        val organisationEntityId: Long?,
        val organisationAreaId: Long?
    )
}
