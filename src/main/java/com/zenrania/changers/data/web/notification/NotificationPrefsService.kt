/*
 * Reads and updates the user's notification preferences over two Retrofit endpoints. Each public
 * method wraps a raw token with BearerAuthHeaders.bearerHeader and passes the result as the
 * Authorization header. It then returns the unexecuted Call for the caller to run. The proxy is
 * built from the retrofit property rather than directly from the constructor argument.
 */
package com.zenrania.changers.data.web.notification

import com.zenrania.changers.data.web.activity.BaseApiClient
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.notification.NotificationPrefsResponse
import com.zenrania.changers.domain.model.notification.PushNotification
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT

class NotificationPrefsService(sstClient: Retrofit) :
    BaseApiClient<NotificationPrefsService.NotificationPrefsApi>(sstClient) {
    protected val api: NotificationPrefsApi = retrofit.create(NotificationPrefsApi::class.java)


    fun getPreferences(authToken: String): Call<ResponseData<NotificationPrefsResponse>> {
        return api.getPreferences(BearerAuthHeaders.bearerHeader(authToken))
    }

    /**
     * Only push preferences can be written here; the PushNotification object is sent whole as the
     * JSON body, and the reply payload is typed Any.
     */
    fun updatePushPreferences(
        authToken: String,
        pushNotification: PushNotification
    ): Call<ResponseData<Any>> {
        return api.putPushPreferences(BearerAuthHeaders.bearerHeader(authToken), pushNotification)
    }

    interface NotificationPrefsApi {
        @Headers("Content-Type: application/json")
        @GET("notification-preference")
        fun getPreferences(
            @Header("Authorization") authToken: String
        ): Call<ResponseData<NotificationPrefsResponse>>

        @Headers("Content-Type: application/json")
        @PUT("notification-preference/push")
        fun putPushPreferences(
            @Header("Authorization") authToken: String,
            @Body pushNotificationPreferences: PushNotification
        ): Call<ResponseData<Any>>
    }
}
