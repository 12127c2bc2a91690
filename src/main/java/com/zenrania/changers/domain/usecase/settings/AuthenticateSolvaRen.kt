/*
 * Checks on the background scope whether the stored tracking statuses include a MOTION_TAG source,
 * and reports the result to the callback on the foreground scope. perform loads the list and, when
 * that source is present, reads the credentials provider before posting onSuccess; otherwise it
 * posts onAuthRequired, and any thrown error posts onError.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AuthenticateSolvaRen(
    val callback: AuthenticateCallback,
    private val backgroundScope: CoroutineScope,
    val foregroundScope: CoroutineScope,
    val authTokenRepo: EnableSolvaRen.CredentialsProvider,
    val sourcesRepository: Storage<List<TrackingStatus>>
) {
    fun perform() {
        backgroundScope.launch {
            try {
                val statuses = sourcesRepository.load()
                // A null list is treated the same as a list without the source, so onAuthRequired
                // is posted.
                if (statuses?.any { it.source == TrackingSource.MOTION_TAG } == true) {
                    // If this read throws, the catch below posts onError and onSuccess is never
                    // posted.
                    authTokenRepo.credentials
                    foregroundScope.launch { callback.onSuccess() }
                } else {
                    foregroundScope.launch { callback.onAuthRequired() }
                }
            } catch (e: Throwable) {
                foregroundScope.launch { callback.onError(e) }
            }
        }
    }

    interface AuthenticateCallback {
        fun onSuccess()

        fun onError(e: Throwable)

        fun onAuthRequired()
    }
}
