/*
 * Reloads profile data after the server accepts an uploaded background image, in the same way as
 * the delete callback. A successful reply triggers a profile read into readCallback and a
 * statistics read into statisticsCallback. Both reads run on a fresh IO scope alongside the
 * fragment's lifecycleScope. Failures are left to BaseCallback.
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

internal class ProfileRefreshOnEditCallback(
    private val profile: Profile,
    private val handler: BackgroundImageClickHandler
) : BaseCallback<Profile.User>() {

    override fun onSuccess(result: Profile.User) {
        ReadProfile(
            this.handler.fragment.readCallback,
            CoroutineScope(Dispatchers.IO),
            this.handler.fragment.lifecycleScope,
            RepositoryProvider.instance.provideUserRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            true).perform()
        // The id comes from the profile captured when the upload began; the returned user is
        // ignored.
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
