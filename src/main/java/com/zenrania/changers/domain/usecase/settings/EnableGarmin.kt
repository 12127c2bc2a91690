/*
 * Enables the Garmin tracking source for one transaction type, running the work in the executor
 * scope and delivering every callback through the mainThread scope. perform reads the stored
 * statuses first. If no stored status already uses Garmin and credentials are present, it runs
 * DisconnectSource and, once that succeeds, fetches the account's statuses with the Garmin token
 * and secret and stores them. If no credentials are given it gives up, and if a stored status
 * already uses Garmin it only refreshes statuses for the type.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * garminToken and garminSecret are checked only with isNotBlank, so a whitespace-only value counts
 * as missing and leads to onGiveUp.
 */
class EnableGarmin(
    private val callback: Callback2,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    val sourcesApi: TrackingStatusSource,
    private val sourcesRepository: Storage<List<TrackingStatus>>,
    private val activity: TransactionType,
    private val garminToken: String,
    private val garminSecret: String
) {

    /**
     * Runs on whatever coroutine calls it, here the executor. An exception from the fetch or the
     * write propagates to perform's catch and becomes onError, and the callback is then not called
     * with the list.
     */
    @Throws(IOException::class)
    private fun performSwitch() {
        val finalSources = sourcesApi.getStatusesOfType(activity)
        sourcesRepository.write(finalSources)
        mainThread.launch {
            callback.onSuccess(finalSources)
        }
    }

    fun perform() {
        executor.launch {
            try {
                println("WILL ENABLE GARMIN")
                // A null load becomes an empty list. none on an empty list is true, so nothing
                // stored is treated the same as having no Garmin source.
                val sources: List<TrackingStatus> = sourcesRepository.load() ?: listOf()
                // Example: stored sources [MANUAL, GARMIN] give false and take the switch branch,
                // while [MANUAL] gives true.
                val noGarmin = sources.map { it.source }.none { it == TrackingSource.GARMIN }
                if (noGarmin) {
                    if (garminToken.isNotBlank() && garminSecret.isNotBlank()) {
                        // Failures reported by DisconnectSource go to onError. Failures inside
                        // this onSuccess go to onSwitchFailed instead.
                        val disconnect = DisconnectSource(
                            object : DisconnectSource.DisconnectCallback {
                                override fun onError(throwable: Throwable) {
                                    mainThread.launch {
                                        callback.onError(throwable)
                                    }
                                }

                                override fun onSuccess(newSources: List<TrackingStatus>) {
                                    // Relaunches on the executor so the network and storage calls
                                    // do not run on whatever thread DisconnectSource used to
                                    // deliver onSuccess.
                                    executor.launch {
                                        try {
                                            val sources =
                                                sourcesApi.getStatusesForAccount(
                                                    garminToken, garminSecret, activity
                                                )
                                            sourcesRepository.write(sources)
                                            // The check reads newSources from the disconnect
                                            // result, not the list fetched just above.
                                            val status =
                                                newSources.firstOrNull { it.activity == activity }
                                            // A missing status counts as not served by Garmin
                                            if (status?.source != TrackingSource.GARMIN) {
                                                // When Garmin does not serve this type, it reports a
                                                // fresh fetch for the type. The list already written
                                                // above is left as stored.
                                                val finalSources: List<TrackingStatus> =
                                                    sourcesApi.getStatusesOfType(activity)
                                                mainThread.launch {
                                                    callback.onSuccess(
                                                        finalSources
                                                    )
                                                }
                                            } else {
                                                // In this branch the reported list is newSources,
                                                // which can differ from what was just written to
                                                // storage.
                                                mainThread.launch {
                                                    callback.onSuccess(
                                                        newSources
                                                    )
                                                }
                                            }
                                        } catch (expected: Throwable) {
                                            mainThread.launch {
                                                callback.onSwitchFailed()
                                            }
                                        }
                                    }
                                }
                            },
                            activity,
                            executor,
                            mainThread,
                            sourcesApi,
                            sourcesRepository
                        )
                        // Returns before the disconnect completes. The result arrives only through
                        // the callback object above.
                        disconnect.perform()
                    } else {
                        println("NO TOKEN, NO CONNECTED SOURCE. WILL GIVE UP")
                        mainThread.launch {
                            callback.onGiveUp()
                        }
                    }
                } else {
                    println("ONE SOURCE IS ALREADY ENABLED, WILL ONLY SWITCH")
                    // Makes no DisconnectSource call and does not use the token or secret.
                    performSwitch()
                }
            } catch (expected: Throwable) {
                // Like the other paths, this reports onError through mainThread.
                mainThread.launch {
                    callback.onError(expected)
                }
            }
        }
    }

    /**
     * Exactly one of the four methods is called per perform, and always from a mainThread launch.
     */
    interface Callback2 {
        fun onError(throwable: Throwable)
        fun onSuccess(status: List<TrackingStatus>)
        fun onGiveUp()
        fun onSwitchFailed()
    }
}
