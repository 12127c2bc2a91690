/*
 * Loads every notification for the stored token by walking the paginated endpoint from page 1 to
 * the last page the server reports. It concatenates the results in page order. write does nothing.
 */
package com.zenrania.changers.data.repository.notification

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.notification.NotificationService
import com.zenrania.changers.domain.model.notification.Notification
import retrofit2.Retrofit

class NotificationRepository constructor(
    private val userTokenRepository: Storage<String>,
    sstClient: Retrofit
) : Storage<List<Notification>> {

    private val notificationApi = NotificationService(sstClient, userTokenRepository)

    override fun read(): List<Notification> {
        val userToken = userTokenRepository.load()!!
        return fetchPage(userToken)
    }

    override fun load(): List<Notification> {
        return read()
    }

    override fun write(entity: List<Notification>) {
        // Not implemented
    }

    /**
     * Recursive: each call makes one blocking request and, unless page has reached lastPage,
     * appends the next page's results. With lastPage 3 it requests pages 1, 2 and 3 and returns
     * their items in that order, so recursion depth equals the page count.
     */
    private fun fetchPage(
        token: String,
        page: Int = 1
    ): List<Notification> {
        val call = notificationApi.getNotifications(token, page)
        val response = call.execute()
        val data = response.body()
        return if (response.isSuccessful) {
            // A successful response lacking its body, data, lastPage or item list throws
            // NullPointerException.
            val list = data!!.data!!
            if (page >= list.lastPage!!) {
                list.data!!
            } else {
                val page = list.data!! + fetchPage(token, page + 1)
                page
            }
        } else {
            // A failure on any page throws and discards the pages already fetched.
            throw notificationApi.mapResponseError(response, call)
        }
    }
}
