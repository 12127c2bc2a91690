/*
 * Lets a user join an organisation's challenge with one credential string that may be an
 * organisation email or a passphrase. submit checks the string with the server, and matchCallback
 * sends the join call for whichever kind matched. RetryCallback then finishes the flow: an email
 * join hands the credential back to the view, while a passphrase join clears local challenge,
 * profile and time-store data and reloads the profile through profileCallback. credentials must be
 * set before submit.
 */
package com.zenrania.changers.base.team

import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.team.JoinChallengeRequestData
import com.zenrania.changers.domain.model.challenge.OrganisationMatchResponseData
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.service.webapi.organisation.OrganisationApiClient
import com.zenrania.changers.service.webapi.retrofit.ChangersWebApi
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OrganisationPresenter(
    private val view: View2
) {

    /**
     * Set by the view before submit; the same string is sent as email or as passphrase depending
     * on the match result.
     */
    var credentials: String = ""

    private val apiClient: OrganisationApiClient = OrganisationApiClient(AuthTokenCache)

    /**
     * Ends the passphrase flow: a fresh or cached profile counts as success, and a failure is
     * reported without showSuccess.
     */
    private val profileCallback: ReadEntity.ReadCallback<Profile> = object: ReadEntity.ReadCallback<Profile>{

        override fun onSuccess(entity: Profile) {
            view.hideContent()
            view.hideLoading()
            view.showSuccess()
        }

        override fun onError(throwable: Throwable) {
            ErrorReporter.handleThrowable(throwable)
            view.hideContent()
            view.hideLoading()
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            view.hideContent()
            view.hideLoading()
            view.showSuccess()
        }
    }

    private val repository: ProfileRepository = RepositoryProvider.instance.provideUserRepository()

    /**
     * Handles the match check started by submit.
     */
    private val matchCallback = object: BaseCallback<OrganisationMatchResponseData>() {

        // Shows the default error itself and returns true.
        override fun shouldSkipDefaultError(): Boolean {
            ErrorReporter.showError(ErrorMapper.buildDefaultError())
            return true
        }

        // For every error and attempt, the view's inline error message is shown and loading and
        // content are hidden.
        override fun shouldSkipDialog(error: ErrorInfo?, attempt: Int): Boolean {
            view.showErrorMessage()
            view.hideLoading()
            view.hideContent()
            return true
        }

        // The email match is checked first, so a string matching both kinds joins by email.
        override fun onSuccess(result: OrganisationMatchResponseData) {
            when {
                result.emailMatch -> apiClient.joinChallenge(
                    JoinChallengeRequestData(
                        organisationEmail = credentials
                    ), RetryCallback(true))
                result.passphraseMatch -> apiClient.joinChallenge(
                    JoinChallengeRequestData(
                        passphrase = credentials
                    ), RetryCallback(false))
                else -> {
                    view.showErrorMessage()
                    view.hideLoading()
                    view.hideContent()
                }
            }
        }

    }

    /**
     * emailMatch records which join was sent and selects the follow-up on success.
     */
    private inner class RetryCallback(private val emailMatch: Boolean) : BaseCallback<Any>() {

        /**
         * A non-null error is shown, loading and content are hidden and true is returned; a null
         * error returns false.
         */
        override fun shouldSkipDialog(error: ErrorInfo?, attempt: Int): Boolean {
            if (error != null) {
                ErrorReporter.showError(error)
                view.hideLoading()
                view.hideContent()
                return true
            }

            return false
        }

        /**
         * After a passphrase join, cached challenge and profile documents and shared timestamps
         * are cleared before ReadProfile runs with true as its last argument; its result goes to
         * profileCallback.
         */
        override fun onSuccess(o: Any) {
            if (!emailMatch) {
                ChallengeMapper(App.couchbase).clear()
                ProfileDocumentMapper(App.couchbase).clear()
                SharedTimeStore.database.clearAll()

                ReadProfile(
                    profileCallback,
                    CoroutineScope(Dispatchers.IO),
                    CoroutineScope(Dispatchers.Main),
                    repository,
                    SharedTimeStore,
                    SequenceStoreImpl,
                    true
                ).perform()
            } else {
                view.navigateToCredentials(credentials)
            }
        }

    }

    fun onCancel() {
        view.showEmptyError()
    }

    /**
     * Blank or whitespace-only input is rejected locally without any request.
     */
    fun submit() {
        if (credentials.isBlank()) {
            view.reportError()
            view.hideLoading()
            view.hideContent()
            return
        }

        // Submit is disabled while the match request is in flight; this class does not call
        // anything that enables it again.
        view.showSubmitting()
        view.showLoading()
        view.disableSubmit()

        ChangersLogger.logMessage(OrganisationPresenter::class.simpleName, "Checking organisation credentials")
        ChangersWebApi.matchOrganisation(credentials, matchCallback)
    }

    fun onComplete() {
        view.hideLoading()
        view.hideContent()
    }

    interface View2 {

        fun showSuccess()

        fun navigateToCredentials(credentials: String)

        fun hideContent()

        fun reportError()

        fun showLoading()

        fun showErrorMessage()

        fun disableSubmit()

        fun showSubmitting()

        fun showEmptyError()

        fun hideLoading()

    }

}
