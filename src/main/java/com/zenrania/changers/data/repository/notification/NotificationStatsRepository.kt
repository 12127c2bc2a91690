/*
 * Fetches notification statistics with a synchronous request authorised by the stored token. The
 * result comes back from both read and load, while write discards its argument.
 */
package com.zenrania.changers.data.repository.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.notification.NotificationService
import com.zenrania.changers.domain.model.notification.NotificationStats
import retrofit2.Retrofit

class NotificationStatsRepository constructor(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) : Storage<NotificationStats> {

    private val notificationStatsApi = NotificationService(sstClient, userTokenRepository)

    override fun read(): NotificationStats {
        // Throws NullPointerException when no token is stored.
        val userToken = userTokenRepository.load()!!
        val call = notificationStatsApi.getStats(userToken)
        val response = call.execute()
        val data = response.body()
        return if (response.isSuccessful) {
            // A successful status with no body or no data throws NullPointerException rather than
            // returning null.
            data!!.data!!
        } else {
            // Failed statuses surface as the exception the service maps from the response and
            // call.
            throw notificationStatsApi.mapResponseError(response, call)
        }
    }

    override fun load(): NotificationStats {
        return read()
    }

    /**
     * Statistics cannot be saved; the entity passed in is ignored.
     */
    override fun write(entity: NotificationStats) {}
}
