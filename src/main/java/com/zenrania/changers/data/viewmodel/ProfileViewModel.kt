/*
 * Holds the user profile for the UI as LiveData, fetching it lazily the first time it is requested
 * and again on refresh. Each request builds a ReadProfile use case, passing it the repository, the
 * shared time and sequence stores and IO and Main coroutine scopes. Its callback posts either the
 * profile or the error to LiveData and clears the AtomicBoolean loading flag, which keeps
 * getProfile from starting overlapping first fetches.
 */
package com.zenrania.changers.data.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ProfileViewModel @Inject constructor(
    private val repository: ProfileRepository
) : ViewModel() {

    private val profile = MutableLiveData<Profile?>(null)
    private val error = MutableLiveData<Throwable?>(null)

    private val loading = AtomicBoolean(false)

    private fun fetchProfile() {
        requestProfile(removeCachedVersion = false)
    }

    private fun requestProfile(removeCachedVersion: Boolean) {
        ReadProfile(
            object : ReadEntity.ReadCallback<Profile> {
                override fun onError(throwable: Throwable) {
                    error.postValue(throwable)
                    loading.set(false)
                }

                // When the read fails but a cached copy exists, the cached profile is shown and
                // the error LiveData is left untouched.
                override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
                    profile.postValue(cachedVersion)
                    loading.set(false)
                }

                override fun onSuccess(entity: Profile) {
                    profile.postValue(entity)
                    loading.set(false)
                }

            }, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main),
            repository, SharedTimeStore, SequenceStoreImpl, removeCachedVersion
        ).perform()
    }

    fun getProfile(): LiveData<Profile?> {
        // getAndSet(true) claims the loading flag atomically, so concurrent first calls start just
        // one fetch; once a profile has been posted, no fetch starts here.
        if (profile.value == null && !loading.getAndSet(true)) fetchProfile()
        return profile
    }

    /**
     * refresh neither checks nor sets the loading flag, and it asks ReadProfile to drop its cached
     * version.
     */
    fun refresh() = requestProfile(removeCachedVersion = true)
}
