/*
 * Singleton that keeps the cached tracking statuses and asks the server to deactivate sources this
 * device cannot track. syncSources uses the cached list, or fetches one from the server when the
 * cache is empty. It then launches one IO coroutine per unavailable source to deactivate it, and
 * each successful reply is written back through saveSources. syncSources calls execute()
 * synchronously when the cache is empty, so it must not run on the main thread.
 */
package com.zenrania.changers.tracking.sources

import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.changers.storage.Repository
import com.zenrania.commonclient.format.ChangersLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TrackingSourceManager {
    /**
     * This is lazy, so App.deviceId is read on first use rather than when the object is
     * created.
     */
    private val cache: Repository<TrackingStatus> by lazy {
        // Built on first access to cache, so App.couchbase is read then rather than when the
        // object initialises.
        TrackingStatusRepository(App.couchbase)
    }
    /**
     * Built eagerly when the object initialises, with the shared AuthTokenCache instance.
     */
    private val api: TrackingApi = TrackingApi(AuthTokenCache.instance)

    // Sources that can't be tracked on this device; the step counter only when the device lacks support for it
    private fun isSourceUnavailable(source: TrackingSource): Boolean =
            source == TrackingSource.APPLE_HEALTH || source == TrackingSource.JAWBONE ||
                    source == TrackingSource.MOVES || (!FeatureSupport.isStepCounterSupported(App.appContext) && source == TrackingSource.STEP_COUNTER)

    private fun deactivateSources(list: List<TrackingStatus>) {
        // For example, with statuses on MOVES and STEP_COUNTER on a device that supports the step
        // counter, only the MOVES entry's activity is collected for deactivation.
        val sources = list.filter { isSourceUnavailable(it.source) }.map { it.activity }
        sources.forEach { activitySource ->
            GlobalScope.launch(Dispatchers.IO) {
                api.deactivateSource(ActivitySource(activitySource),
                        DeactivateSourceCallback())
            }
        }
    }

    fun syncSources() {
        val list = cache.findAll()
        if (list.isEmpty()) {
            // cache empty, load sources from server and check them
            val sourcesResponse = api.listTrackingSources().execute()
            val body = sourcesResponse.body()
            // Requires HTTP success, a non-null body and the body's own success flag; otherwise
            // nothing happens and there is no retry.
            if (sourcesResponse.isSuccessful && body != null && body.isSuccessful) {
                // The fetched list itself is not cached, so if nothing needs deactivating the
                // cache stays empty and the next sync fetches again.
                deactivateSources(body.data.orEmpty())
            }
        } else {
            // revise existing sources
            deactivateSources(list)
        }
    }

    fun saveSources(statuses: List<TrackingStatus>) {
        cache.saveAll(statuses)
        ChangersLogger.logMessage(TrackingSourceManager::class.simpleName, "SAVED $statuses")
        // Only the first status's createdAt is logged, and it is null for an empty list.
        val createdAt = statuses.firstOrNull()?.createdAt
        ChangersLogger.logMessage(TrackingSourceManager::class.simpleName, "Tracking sources created at $createdAt")
    }

    /**
     * Saves the statuses returned by a successful deactivation back into the cache.
     */
    private class DeactivateSourceCallback : BaseCallback<ArrayList<TrackingStatus>>() {
        override fun onSuccess(result: ArrayList<TrackingStatus>) {
            saveSources(result)
        }
    }
}
