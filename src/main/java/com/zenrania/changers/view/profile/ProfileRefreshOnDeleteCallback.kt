/*
 * Reloads profile data after the server confirms that the background image was removed. On success
 * it starts two separate reads: the profile goes to the fragment's readCallback and the user's
 * statistics go to its statisticsCallback. Each read gets a new IO coroutine scope and the
 * fragment's lifecycleScope. Only onSuccess is overridden, so failures take whatever BaseCallback
 * does.
 */
package com.zenrania.changers.view.profile

import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadAnotherUserStatistics
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class ProfileRefreshOnDeleteCallback(private val profile: Profile,
                                              private val handler: BackgroundImageClickHandler) : BaseCallback<Profile.User>() {

    override fun onSuccess(result: Profile.User) {
        ReadProfile(
            this.handler.fragment.readCallback,
            CoroutineScope(Dispatchers.IO),
            this.handler.fragment.lifecycleScope,
            RepositoryProvider.instance.provideUserRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            true).perform()
        // The user id comes from the profile captured at tap time; the Profile.User in result is
        // not read.
        ReadAnotherUserStatistics(
            this.profile.user.id,
            this.handler.fragment.statisticsCallback,
            CoroutineScope(Dispatchers.IO),
            this.handler.fragment.lifecycleScope,
            RepositoryProvider.instance.provideGroupRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            true).perform()
    }
}
