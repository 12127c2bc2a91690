/*
 * Handles the outcome of a logout request. On success it clears push notification interests,
 * empties the local Couchbase-backed stores and the time and sequence stores, and resets the
 * preference flags. It then reads the profile again through ReadProfile and runs the distance and
 * Google Fit sync tasks. On failure both error hooks forward an exception to the same read
 * callback, so the caller learns of a failed logout through its onError.
 */
package com.zenrania.changers.view.challenge

import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.charity.CharityRepository
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.charity.OrganisationStatisticsRepository
import com.zenrania.changers.data.charity.UserStatisticsDao
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.shared.ConnectionError
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.sync.SyncJobBuilder
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.pusher.pushnotifications.PushNotifications
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LogoutCallback(private val readProfileCallback: ReadEntity.ReadCallback<Profile>) : BaseCallback<Any>() {

    /**
     * Resolved once from the shared provider when the callback is created, then handed to
     * ReadProfile after logout.
     */
    private val repository = RepositoryProvider.instance
            .provideUserRepository()

    override fun onSuccess(result: Any) {
        PushNotifications.clearDeviceInterests()
        // Inside this block couchbase and prefs resolve through App; the clearing finishes before
        // ReadProfile below, so the read starts from emptied stores.
        with(App) {
            ProfileDocumentMapper(couchbase).clear()
            ChallengeMapper(couchbase).clear()
            OrganisationStatisticsRepository(couchbase).clear()
            UserStatisticsDao(couchbase).clear()
            CharityRepository(couchbase).clear()
            prefs.apply {
                isNotificationEnabled = false
                isLocationEnabled = false
                setTeamsEnabled(false)
                setTeamsEnabled(false)
                setChallengesEnabled(false)
                setActivitiesEnabled(false)
                setSyncVersion(0)
                setWelcomeShown(false)
                setTutorialShown(false)
                setDonationsEnabled(false)
                setStepsEnabled(false)
                setCoinsEnabled(false)
                setProfileSynced(false)
            }

            SharedTimeStore.database.clearAll()
            SequenceStoreImpl.database.clearAll()
        }

        // Results go to readProfileCallback; the two scopes are new CoroutineScopes on the main
        // and IO dispatchers that nothing here keeps or cancels.
        ReadProfile(readProfileCallback,
                CoroutineScope(Dispatchers.Main),
                CoroutineScope(Dispatchers.IO),
                repository, SharedTimeStore, SequenceStoreImpl,
                true
        ).perform()

        // Launched in GlobalScope on the main dispatcher, so the tasks run after onSuccess returns
        // and are not tied to any screen; distance tasks start first, then Google Fit tasks, one
        // after another.
        GlobalScope.launch(Dispatchers.Main) {
            val jobs = SyncJobBuilder(AuthTokenCache, null)
            (jobs.getDistanceTasks() + jobs.getGoogleFitTasks()).forEach {
                it.run()
            }
        }

    }

    override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
        // Falls back to the code as text; for example, a null errorInfo with code 404 gives the
        // message "404".
        val message = errorInfo?.message ?: code.toString()
        readProfileCallback.onError(RuntimeException(message))
        return false
    }

    override fun shouldSkipDefaultError(): Boolean {
        // Always reports a ConnectionError to the read callback and returns false, as
        // shouldSkipDialog does.
        readProfileCallback.onError(ConnectionError("connection error"))
        return false
    }
}
