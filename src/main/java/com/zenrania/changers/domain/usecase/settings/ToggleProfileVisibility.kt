/*
 * Sets whether the user's public profile is visible. On the executor scope it loads the stored
 * profile, writes a copy in which only the user's visibility flag has changed, and calls read on
 * the statistics storage. It then hands the new profile to the callback on the main-thread scope.
 * Any throwable along the way, including a missing profile, is printed and passed to onError
 * instead.
 */
package com.zenrania.changers.domain.usecase.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.UserStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleProfileVisibility(
    private val callback: ProfileCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val profileRepository: Storage<Profile>,
    private val userStatisticsRepository: Storage<UserStatistics>,
    private val visible: Boolean
) {

    fun perform() {
        executor.launch {
            try {
                // If load returns null, !! throws a NullPointerException, and the Throwable catch
                // reports it through onError.
                val profile = profileRepository.load()!!
                val newProfile = profile.copy(
                    user = profile.user.copy(publicProfileVisible = visible)
                )
                profileRepository.write(newProfile)
                // Statistics depend on the profile's visibility, so drop the stored ones
                userStatisticsRepository.read()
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

    interface ProfileCallback {
        fun onError(error: Throwable)
        fun onSuccess(profile: Profile)
    }

}
