/*
 * Switches activity tracking over to the MOTION_TAG source, reporting through SolvaRenCallback.
 * perform() runs on executor: it first checks credentials when storage has no MOTION_TAG status
 * yet, then picks the activity types and hands them to DisconnectSources. Its success callback
 * returns to executor, fetches MOTION_TAG statuses for each matching activity and writes each
 * result to sourcesRepository. Cycling may then be disconnected on its own before the final list
 * is stored and reported. Every callback call is posted to mainThread.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingSource.MOTION_TAG
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.TransactionType.ACTIVITY_CYCLING
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnableSolvaRen(
    private val callback: SolvaRenCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val solvaRenAuthenticator: CredentialsProvider,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val includeCycling: Boolean,
    private val sourcesApi: TrackingStatusSource
) {
    /**
     * onFailure is used only for credential problems in perform(); onError carries errors from
     * disconnecting, fetching or writing sources.
     */
    interface SolvaRenCallback {
        fun onError(throwable: Throwable)
        fun onSuccess(sources: List<TrackingStatus>)
        fun onFailure(throwable: Throwable)
    }

    /**
     * Raised when the provider returns no credentials or either value is blank.
     */
    class EmptyTokenException : Exception()

    fun perform() {
        executor.launch {
            // credentials are only checked while no status is tracked by SolvaRen yet
            if (sourcesRepository.load()?.none { it.source == MOTION_TAG } != false) {
                try {
                    // Destructures the Pair as client id and client secret; the getter may throw
                    // IOException, which the catch below turns into onFailure.
                    val (clientId, clientSecret) = solvaRenAuthenticator.credentials
                        ?: run {
                            mainThread.launch { callback.onFailure(EmptyTokenException()) }
                            // The label resolves to the outer executor.launch, so the whole job
                            // stops and no source is disconnected.
                            return@launch
                        }

                    if (clientId.isBlank() || clientSecret.isBlank()) {
                        mainThread.launch { callback.onFailure(EmptyTokenException()) }
                        return@launch
                    }
                } catch (throwable: Throwable) {
                    mainThread.launch { callback.onFailure(throwable) }
                    return@launch
                }
            }

            // includeCycling true selects the eco activity list; false selects the motorised list.
            val typesToAutoTrack = if (includeCycling) {
                TransactionType.getEcoActivities()
            } else {
                TransactionType.getMotorisedActivities()
            }

            DisconnectSources(
                object : DisconnectSource.DisconnectCallback {
                    override fun onError(throwable: Throwable) {
                        mainThread.launch { callback.onError(throwable) }
                    }

                    override fun onSuccess(newSources: List<TrackingStatus>) {
                        // The remaining work is moved back onto executor before any fetching or
                        // writing.
                        executor.launch {
                            try {
                                var latestSources: List<TrackingStatus> = listOf()

                                newSources
                                    .filter { it.source != MOTION_TAG && typesToAutoTrack.contains(it.activity) }
                                    .forEach {
                                        // Each iteration replaces latestSources, so only the last
                                        // fetched list is kept, though every list is written as
                                        // soon as it arrives. If no entry matches the filter,
                                        // latestSources stays empty, and that empty list is
                                        // written and reported.
                                        latestSources = sourcesApi.getStatusesBySource(it.activity, MOTION_TAG)
                                        sourcesRepository.write(latestSources)
                                    }

                                // If no cycling entry exists, find gives null, the comparison is
                                // false, and the else branch runs.
                                val isCyclingLocationBased = latestSources
                                    .find { it.activity == ACTIVITY_CYCLING }
                                    ?.source == MOTION_TAG

                                // Example: with includeCycling false and cycling now on
                                // MOTION_TAG, cycling alone is disconnected and its resulting list
                                // replaces latestSources.
                                if (!includeCycling && isCyclingLocationBased) {
                                    DisconnectSource(
                                        object : DisconnectSource.DisconnectCallback {
                                            override fun onError(throwable: Throwable) {
                                                mainThread.launch { callback.onError(throwable) }
                                            }

                                            override fun onSuccess(newSources: List<TrackingStatus>) {
                                                // Storage is updated before the success callback is
                                                // posted.
                                                sourcesRepository.write(newSources)
                                                mainThread.launch { callback.onSuccess(newSources) }
                                            }
                                        },
                                        ACTIVITY_CYCLING,
                                        executor,
                                        mainThread,
                                        sourcesApi,
                                        sourcesRepository
                                    ).perform()
                                } else {
                                    sourcesRepository.write(latestSources)
                                    mainThread.launch { callback.onSuccess(latestSources) }
                                }

                            } catch (exception: Throwable) {
                                mainThread.launch { callback.onError(exception) }
                            }
                        }
                    }
                },
                typesToAutoTrack,
                executor,
                mainThread,
                sourcesApi,
                sourcesRepository
            ).disconnect()
        }
    }

    interface CredentialsProvider {

        /**
         * Implementations may throw IOException when reading credentials; null means none are
         * available.
         */
        @get:Throws(IOException::class)
        val credentials: Pair<String, String>?
    }


}
