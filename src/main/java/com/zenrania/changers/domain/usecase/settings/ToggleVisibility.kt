/*
 * Sets the user's visible flag in the stored profile on the executor scope and reports the outcome
 * on the mainThread scope. Callback.onSuccess receives the rewritten profile; any Throwable thrown
 * along the way is printed and passed to Callback.onError instead.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.UserStatistics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleVisibility(
    private val callback: Callback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val profileRepository: Storage<Profile>,
    private val userStatisticsRepository: Storage<UserStatistics>,
    private val visible: Boolean
) {

    interface Callback {

        fun onSuccess(profile: Profile)

        fun onError(error: Throwable)
    }

    fun perform() {
        executor.launch {
            try {
                // The loaded profile is forced non-null, so a missing profile throws
                // NullPointerException, which the catch below routes to onError.
                val profile = profileRepository.load()!!
                val user = profile.user.copy(visible = visible)
                val newProfile = profile.copy(user = user)
                profileRepository.write(newProfile)
                userStatisticsRepository.read()
                // onSuccess is launched only after write and read have returned without throwing.
                mainThread.launch {
                    callback.onSuccess(newProfile)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                mainThread.launch {
                    callback.onError(e)
                }
            }
        }
    }
}
