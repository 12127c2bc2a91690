package com.zenrania.changers.view.challenge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.presentation.onboarding.flow.OnboardingController
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.zenrania.commonclient.onboarding.ActivityTarget
import com.zenrania.commonclient.onboarding.UserInput
import java.io.IOException

/**
 * The challenge settings: joining a challenge by its code or company e-mail (JoinChallengeFragment)
 * while the user is in the global organisation (in no organisation's challenge), the team choice
 * (TeamSettingsFragment) when the organisation has team types, else the challenge info with done and
 * leave (ChallengeSettingsNoTeamsFragment). Reached
 * in onboarding (newIntent: closing goes on to the next onboarding screen) and from the challenge
 * widget (createIntent: closing goes back).
 */
class ChallengeSettingsActivity : ChallengeSettingsActivityBase(),
    ChallengeSettingsNoTeamsFragment.Listener,
    TeamSettingsFragment.TeamSettingsListener,
    JoinChallengeFragment.Listener {

    companion object : ActivityLauncher {
        private const val onboardingExtraKey = "is_onboarding"

        fun newIntent(context: Context): Intent =
            Intent(context, ChallengeSettingsActivity::class.java)
                .putExtra(onboardingExtraKey, true)

        fun createIntent(context: Context): Intent =
            Intent(context, ChallengeSettingsActivity::class.java)
                .putExtra(onboardingExtraKey, false)

        override val tag: String = ActivityTarget.CHALLENGE_SETTINGS.getName()
    }

    private var isOnboarding = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isOnboarding = intent.getBooleanExtra(onboardingExtraKey, false)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, settingsFragment())
                .commit()
        }
    }

    /**
     * Team types and the user's teams come from the local stores; with no team types (or none
     * stored yet) there is nothing to choose.
     */
    private fun settingsFragment(): Fragment {
        if (profileCache.load()?.organisation?.isGlobal == true) {
            return JoinChallengeFragment()
        }
        val teamTypes: List<TeamType> = teamsCache.load() ?: emptyList()
        if (teamTypes.isEmpty()) {
            return ChallengeSettingsNoTeamsFragment()
        }
        val userTeams: List<UserTeam> = try {
            profileCache.load()?.let { readUserTeams.loadLocal(it.id) } ?: emptyList()
        } catch (e: IOException) {
            emptyList()
        }
        return TeamSettingsFragment.newInstance(teamTypes.toTypedArray(), userTeams.toTypedArray())
    }

    private fun finishToNext() {
        finish()
        if (isOnboarding) {
            startActivity(OnboardingController.nextFrom(this, Companion, UserInput()))
        }
    }

    override fun onDoneClicked() = finishToNext()

    override fun onLeftChallenge() = finishToNext()

    override fun onContinueRequested() = finishToNext()

    override fun onLeaveRequested() = finishToNext()

    override fun onCancelled() = finishToNext()

    override fun onChallengeJoined() = finishToNext()
}
