/*
 * Wraps the user endpoints that need a stored token. One IUserApi Retrofit service is built while
 * the instance is constructed. Each public method passes the caller's callback, the user id and
 * any payload, together with the matching IUserApi method reference, to launchAuthorizedCall or
 * launchAuthorizedCallWithArg. The token comes from the injected Storage, whose load() runs on
 * every authToken() call.
 */
package com.zenrania.changers.service.webapi.retrofit

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.data.web.user.IUserApi.UpdateProfileRequestData
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import okhttp3.MultipartBody
import retrofit2.Retrofit
import com.zenrania.changers.data.web.shared.ServerConfig

class AuthorisedWebApi(private val authTokenRepository: Storage<String>) : IWebApi {

    /**
     * Created during construction from createRetrofit(), so every request this instance makes goes
     * through this one service object.
     */
    private var userApi: IUserApi = createRetrofit().create(IUserApi::class.java)

    /**
     * The !! throws NullPointerException when the storage holds no token, so a token must be saved
     * before any call that reads it.
     */
    override fun authToken(): String = authTokenRepository.load()!!

    override fun createRetrofit(): Retrofit = super.createRetrofit()

    override fun endpoint(): String = ServerConfig.url("https://api.service.example/api/")

    /**
     * Unlike the other methods, this builds the bearer header itself from authToken() and enqueues
     * directly, so a missing token throws here, synchronously, instead of reaching the callback.
     */
    fun logUserOut(callback: BaseCallback<Any>) =
        userApi.logUserOut(BearerAuthHeaders.bearerHeader(authToken())).enqueue(callback)

    /**
     * Only an id is sent, so the single-argument helper is used, and the response is typed as Any.
     */
    fun deleteUser(id: Long, callback: BaseCallback<Any>) = launchAuthorizedCallWithArg(
        callback,
        id,
        userApi::deleteUser
    )

    fun updateProfile(
        callback: BaseCallback<Profile.User>,
        id: Long,
        data: UpdateProfileRequestData
    ) = launchAuthorizedCall(
        callback,
        id,
        data,
        userApi::updateProfile
    )

    /**
     * The parameter order differs from updateProfile because the callback comes last, but the
     * helper still receives callback, id and payload in that order.
     */
    fun uploadProfilePicture(
        id: Long,
        image: MultipartBody.Part,
        callback: BaseCallback<Profile.User>
    ) = launchAuthorizedCall(
        callback,
        id,
        image,
        userApi::uploadProfilePicture
    )

    fun uploadBackgroundImage(
        id: Long,
        body: MultipartBody.Part,
        callback: BaseCallback<Profile.User>
    ) = launchAuthorizedCall(
        callback,
        id,
        body,
        userApi::uploadBackgroundImage
    )

    fun removeProfilePicture(id: Long, callback: BaseCallback<Profile.User>) = launchAuthorizedCallWithArg(
        callback,
        id,
        userApi::removeProfilePicture
    )

    fun removeBackgroundImage(id: Long, callback: BaseCallback<Profile.User>) = launchAuthorizedCallWithArg(
        callback,
        id,
        userApi::removeBackgroundImage
    )
}
