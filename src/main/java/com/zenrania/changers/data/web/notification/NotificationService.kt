/*
 * Talks to the notification endpoints in two styles. getStats and getNotifications take a token
 * from the caller and return unexecuted Calls. markAllAsSeen and markAsRead implement the use-case
 * WebApi interfaces: they load the token from tokenStore, run the request synchronously and throw
 * on failure. Both of these methods apply the same check, turning a null body, or a body whose
 * isSuccessful is false, into the exception built by mapResponseError.
 */
package com.zenrania.changers.data.web.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationStats
import com.zenrania.changers.domain.usecase.notification.MarkAllNotificationsAsSeen
import com.zenrania.changers.domain.usecase.notification.MarkNotificationsAsRead
import java.io.IOException
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

class NotificationService(sstClient: Retrofit, private val tokenStore: Storage<String>) :
    BaseApiClient<NotificationService.NotificationApi>(sstClient), MarkAllNotificationsAsSeen.WebApi,
    MarkNotificationsAsRead.WebApi {
    protected val api: NotificationApi = retrofit.create(NotificationApi::class.java)


    fun getStats(authToken: String): Call<ResponseData<NotificationStats>> {
        return api.getStats(BearerAuthHeaders.bearerHeader(authToken))
    }

    /**
     * The page goes out as a query parameter and limit is left at its Kotlin default, so each
     * request from here asks for 50 items; the outer ResponseData wraps a second, inner
     * ResponseData holding the list.
     */
    fun getNotifications(
        authToken: String,
        page: Int
    ): Call<ResponseData<ResponseData<List<Notification>>>> {
        return api.listNotifications(BearerAuthHeaders.bearerHeader(authToken), page)
    }

    @Throws(IOException::class)
    override fun markAllAsSeen() {
        // The !! throws NullPointerException when no token is stored, before any request is built.
        val authToken = tokenStore.load()!!
        val call = api.clearUnseen(BearerAuthHeaders.bearerHeader(authToken))
        // execute blocks the calling thread, so this must not run on Android's main thread;
        // network failures surface as IOException.
        val res = call.execute()
        val body = res.body()

        if (body == null || !body.isSuccessful) {
            throw mapResponseError(res, call)
        }
    }

    @Throws(IOException::class)
    override fun markAsRead(notifications: List<Notification>) {
        val authToken = tokenStore.load()!!
        // Notifications without an id are dropped by mapNotNull, so an input whose ids are all
        // null still sends a request, with an empty list.
        val call = api.markAsRead(
            BearerAuthHeaders.bearerHeader(authToken),
            MarkAsReadBody(notifications.mapNotNull { it.id })
        )
        val res = call.execute()
        val body = res.body()

        if (body == null || !body.isSuccessful) {
            throw mapResponseError(res, call)
        }
    }

    data class MarkAsReadBody(private val notifications: List<String>)

    interface NotificationApi {
        @Headers("Content-Type: application/json")
        @GET("notification/stats")
        fun getStats(
            @Header("Authorization") authToken: String
        ): Call<ResponseData<NotificationStats>>

        @Headers("Content-Type: application/json")
        @GET("notification")
        fun listNotifications(
            @Header("Authorization") authToken: String,
            @Query("page") page: Int,
            @Query("limit") limit: Int = 50
        ): Call<ResponseData<ResponseData<List<Notification>>>>

        @Headers("Content-Type: application/json")
        @POST("notification/clear-unseen")
        fun clearUnseen(
            @Header("Authorization") authToken: String
        ): Call<ResponseData<Any>>

        @Headers("Content-Type: application/json")
        @POST("notification/read")
        fun markAsRead(
            @Header("Authorization") authToken: String,
            @Body notifications: MarkAsReadBody
        ): Call<ResponseData<Any>>
    }
}
