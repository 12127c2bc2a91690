/*
 * Handles the profile read during login and extends it with team lookups. A profile leads to
 * listing team types and, if any exist, to fetching the user's teams; only then is one step
 * counted on the shared counter. A web failure at either lookup calls onFinish and skips the
 * default error handling and dialog.
 */
package com.zenrania.changers.presentation.login

import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.organisation.OrganisationApiClient
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.format.ChangersLogger
import java.util.concurrent.atomic.AtomicInteger

class ProfileLoadCallback(private val onFinish: () -> Unit,
                          private val onStep: (Int) -> Unit,
                          private val counter: AtomicInteger) :
        ReadEntity.ReadCallback<Profile> {

    override fun onError(throwable: Throwable) {
        onFinish()
    }

    /**
     * The cached profile is processed like a fresh one, team lookups included, and onFinish is
     * still called straight away. The view is therefore stopped while those lookups may still
     * count a step.
     */
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
        onSuccess(cachedVersion)
        onFinish()
    }

    override fun onSuccess(entity: Profile) {
        ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "GOT PROFILE $entity")
        ViewUtils2.logProfileToCrashlytics(entity)

        // One client serves both the team-type request and the user-team request.
        val api = OrganisationApiClient(AuthTokenCache)
        api.listTeams(object : BaseCallback<Array<TeamType>>() {
            // Returning true from both hooks skips the shared error handling. With the presenter's
            // guarded finish as onFinish, calling it from both hooks stops the view only once.
            override fun shouldSkipDefaultError(): Boolean {
                onFinish()
                return true
            }

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, tag: Int): Boolean {
                onFinish()
                return true
            }

            override fun onSuccess(result: Array<TeamType>) {
                ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "GOT TEAM TYPES: " + result.size)

                // With no team types there is nothing more to look up, so the step is counted at
                // once.
                if (result.isEmpty()) {
                    ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "NO TEAM TYPES. NO NEED TO FETCH USER TEAMS")
                    onStep(counter.incrementAndGet())
                } else {
                    ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "TEAM TYPES FOUND. WILL FETCH USER TEAMS")
                    api.userTeams(entity.id, object : BaseCallback<Array<UserTeam>>() {
                        override fun shouldSkipDefaultError(): Boolean {
                            onFinish()
                            return true
                        }

                        override fun shouldSkipDialog(errorInfo: ErrorInfo?, tag: Int): Boolean {
                            onFinish()
                            return true
                        }

                        override fun onSuccess(result: Array<UserTeam>) {
                            ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "GOT USER TEAMS: " + result.size)

                            // The marketing opt-in flag becomes true when the user belongs to no
                            // team and false otherwise, and is set before the step is counted.
                            App.prefs.setMarketingOptIn(result.isEmpty())

                            onStep(counter.incrementAndGet())
                        }
                    })
                }
            }
        })
    }
}
