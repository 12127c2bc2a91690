/*
 * Wraps the notification preference endpoints as a Storage that fetches the stored token on each
 * call. read and load return the server's preferences, which can be null. write sends only the
 * first push preference back and throws on failure.
 */
package com.zenrania.changers.data.repository.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.notification.NotificationPrefsService
import com.zenrania.changers.domain.model.notification.NotificationPrefsResponse
import retrofit2.Retrofit

class NotificationPrefsRepository constructor(
    private val userTokenRepository: Storage<String>,
    private val sstClient: Retrofit
) : Storage<NotificationPrefsResponse> {

    private val notificationPrefsApi = NotificationPrefsService(sstClient)

    override fun read(): NotificationPrefsResponse? {
        // No stored token throws NullPointerException here and in write.
        val userToken = userTokenRepository.load()!!
        val call = notificationPrefsApi.getPreferences(userToken)
        val response = call.execute()
        val data = response.body()
        // On success a missing body or data returns null instead of throwing, hence the nullable
        // return type.
        return if (response.isSuccessful) {
            data?.data
        } else {
            throw notificationPrefsApi.mapResponseError(response, call)
        }
    }

    override fun load(): NotificationPrefsResponse? {
        return read()
    }

    override fun write(entity: NotificationPrefsResponse) {
        val userToken = userTokenRepository.load()!!
        // Only element 0 of the push list is sent, so further push entries and other preference
        // kinds in the entity are not transmitted. An empty push list throws before any request.
        val call = notificationPrefsApi.updatePushPreferences(userToken, entity.preferences.push[0])
        val response = call.execute()
        // The success body is ignored; only failures surface, as the mapped error.
        if (!response.isSuccessful) {
            throw notificationPrefsApi.mapResponseError(response, call)
        }
    }
}
