/*
 * Joins a list of teams through the organisation web API, first leaving any team the user already
 * belongs to with the same team type. joinTeams reads the profile, fetches the user's current
 * teams, drops those already joined and passes the rest to processTeams. processTeams handles one
 * team per call and calls itself again from the web callbacks once a request succeeds. A failed
 * request reports its error through ErrorReporter and hides progress and content; connection
 * errors carry a closure that retries the failed step.
 */
package com.zenrania.changers.base.team

import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.challenge.Team
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.service.webapi.organisation.OrganisationApiClient
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.shared.callback.ProfileReadCallback
import com.zenrania.changers.view.challenge.LogoutCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * This presenter joins the given teams. While doing so it is able to:
 *
 * - join new teams
 * - leave joined teams of the same team type
 */
class TeamsPresenter(private val view: TeamsView) {

    private val webApi: OrganisationApiClient = OrganisationApiClient(AuthTokenCache)
    private val teamRepository: ProfileRepository =
        RepositoryProvider.instance.provideUserRepository()
    private val tag: String? = TeamsPresenter::class.simpleName

    /**
     * onSuccess runs when the join request succeeds; retry is attached to the connection error
     * shown if it fails.
     */
    private fun joinTeam(team: Team, retry: () -> Unit, onSuccess: () -> Unit) {

        val joinRequest = object : BaseCallback<UserTeam>() {
            override fun onSuccess(result: UserTeam) {
                onSuccess()
            }

            override fun shouldSkipDefaultError(): Boolean {
                showRetryableError(retry)
                return true
            }

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
                showError(errorInfo)
                return true
            }
        }

        webApi.joinTeam(team.id, joinRequest)
    }

    /**
     * Each call handles teams[0] and continues from a callback, so requests run one after another,
     * never in parallel.
     */
    private fun processTeams(teams: List<Team>, userTeams: List<UserTeam>) {

        // Reached both when nothing needs joining and after the last team, since every successful
        // step eventually recurses with an empty list.
        if (teams.isEmpty()) {
            view.hideProgress()
            view.hideContent()
            view.showEmpty()
            return
        }

        view.showProgress()
        view.showTeams()

//        Teams are processed one at a time. Once a team request is finished we continue
//        to the next team.

        val team = teams[0]

        AppLogger.logMessage(TeamsPresenter::class.simpleName, "Processing team: $team")

        // retryMe repeats the current team with the current userTeams, while next drops the head
        // of the list.
        val retryMe = { processTeams(teams, userTeams) }
        val next = { processTeams(teams.subList(1, teams.size), userTeams) }
        // Same-type membership is checked before the Long.MIN_VALUE case, so such an entry still
        // leaves the old team first. Example: for [A(type 1)] with user team B(type 1), B is left,
        // processTeams runs again with B filtered out, and A is then joined.
        val alreadyInTeam = userTeams.firstOrNull { it.teamTypeId == team.teamTypeId }

        if (alreadyInTeam != null) {
            AppLogger.logMessage(
                TeamsPresenter::class.simpleName,
                "Leaving team: $alreadyInTeam"
            )
            leaveTeam(
                alreadyInTeam, retryMe
            ) {
                // Recursing with the same teams but the left team removed makes the next pass
                // reach the join or skip branch for this team.
                val newUserTeams = userTeams.filter { it.teamId != alreadyInTeam.teamId }
                processTeams(teams, newUserTeams)
            }
        } else if (team.id == Long.MIN_VALUE) {
            AppLogger.logMessage(
                TeamsPresenter::class.simpleName,
                "Jumping to next item, as action is leave."
            )
            next()
        } else {
            AppLogger.logMessage(tag, "Join team $team")
            joinTeam(team, retryMe, next)
        }
    }

    /**
     * Same error handling as joinTeam, but the request removes membership by teamId.
     */
    private fun leaveTeam(team: UserTeam, retry: () -> Unit, onSuccess: () -> Unit) {
        webApi.leaveTeam(team.teamId, object : BaseCallback<Any>() {
            override fun onSuccess(result: Any) {
                onSuccess()
            }

            override fun shouldSkipDefaultError(): Boolean {
                showRetryableError(retry)
                return true
            }

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
                showError(errorInfo)
                return true
            }
        })
    }

    /**
     * The connection error carries the retry closure, so the failed step can be repeated from the
     * error UI.
     */
    private fun showRetryableError(retry: () -> Unit) {
        ErrorReporter.showError(ErrorMapper.instance.buildConnectionError(retry))
        view.hideProgress()
        view.hideContent()
    }

    /**
     * A null ErrorInfo shows no message, but progress and content are still hidden.
     */
    private fun showError(error: ErrorInfo?) {
        error?.let { ErrorReporter.showError(it) }
        view.hideProgress()
        view.hideContent()
    }

    /**
     * Refreshes old made selections.
     */
    fun refreshTeams() {
        // Progress is shown before leaveChallenge; progress and content are hidden again only when
        // the callback chain calls the ProfileReadCallback lambda, which shows the footer when its
        // flag is true.
        view.showProgress()
        view.showTeams()

        webApi.leaveChallenge(
            LogoutCallback(
                ProfileReadCallback { showFooter: Boolean ->
                    view.hideProgress()
                    view.hideContent()
                    if (showFooter) {
                        view.showFooter()
                    }
                }
            )
        )
    }

    /**
     * Joins every team in a list the user is not a member of yet.
     *
     * @param teams teams to join
     */
    fun joinTeams(teams: List<Team>) {
        AppLogger.logMessage(
            TeamsPresenter::class.simpleName,
            "Will join teams ${teams.map { it.name }}"
        )

        // ReadProfile receives an IO scope, a Main scope and the stores it needs; its callback
        // triggers the userTeams lookup for the profile id.
        ReadProfile(
            FunctionReadCallback { profile: Profile ->
                webApi.userTeams(
                    profile.id, object : BaseCallback<Array<UserTeam>>() {
                        override fun onSuccess(result: Array<UserTeam>) {
                            val userTeams = result.asList()
                            val userTeamIds = userTeams.map { it.teamId }
                            // Compares Team.id with UserTeam.teamId, so teams already joined are
                            // neither left nor rejoined.
                            val nonExistentTeams = teams.filter { !userTeamIds.contains(it.id) }

                            // Requests to join new teams. Can recursively leave previously joined teams.
                            processTeams(nonExistentTeams, userTeams)
                        }

                        override fun shouldSkipDefaultError(): Boolean {
                            // Retrying restarts the whole flow, including the profile read.
                            showRetryableError { joinTeams(teams) }
                            return true
                        }

                        override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
                            showError(errorInfo)
                            return true
                        }
                    }
                )
            },
            CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), teamRepository,
            SharedTimeStore, SequenceStoreImpl
        ).perform()
    }

    interface TeamsView {

        fun showProgress()

        fun hideProgress()

        fun showFooter()

        fun showTeams()

        fun showEmpty()

        fun hideContent()
    }
}
