/*
 * Shows a single leaderboard inside this activity, picking the fragment from intent extras. The
 * companion factories store the LeaderboardType ordinal under "type", plus a team id or team-type
 * id where the chosen type needs one. onCreate sets the layout, then reads the type, then adds the
 * fragment. That order matters because leaderboardType is lateinit and the fragment choice reads
 * it.
 */
package com.zenrania.changers.view.challenge.leaderboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.challenge.LeaderboardType

class LeaderboardActivity : LeaderboardActivityBase() {

    private lateinit var leaderboardType: LeaderboardType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.newleaderboard_activity)
        readTypeFromIntent()
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the "fragment_root" fragment itself, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null) showLeaderboardFragment()
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by Sydalio before anything else uses it, so all later
        // resource and text lookups in this activity go through the wrapper.
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun showLeaderboardFragment() {
        val fragment = when (leaderboardType) {
            LeaderboardType.USER_IN_ORGANISATION -> OrganisationLeaderboardFragment.newInstance()
            // If the id extra is missing, getLongExtra returns 0, and the fragment is created with
            // team id 0.
            LeaderboardType.USER_IN_TEAM -> TeamLeaderboardFragment.create(intent.getLongExtra("team", 0))
            LeaderboardType.TEAM_IN_TEAM_TYPE -> TeamTypeLeaderboardFragment.create(intent.getLongExtra("team_type", 0))

        }
        supportFragmentManager.beginTransaction().add(com.google.android.material.R.id.container, fragment, "fragment_root").commitAllowingStateLoss()
    }

    private fun readTypeFromIntent() {
        // The factories write the enum ordinal, so the lookup indexes values() by that int. If no
        // "type" extra is present, the ordinal of USER_IN_ORGANISATION is used.
        leaderboardType = LeaderboardType.values()[intent.getIntExtra("type", LeaderboardType.USER_IN_ORGANISATION.ordinal)]
    }

    companion object {
        fun newTeamTypeIntent(context: Context, teamTypeId: Long): Intent {
            return Intent(context, LeaderboardActivity::class.java).apply {
                putExtra("type", LeaderboardType.TEAM_IN_TEAM_TYPE.ordinal)
                putExtra("team_type", teamTypeId)
            }
        }

        fun newOrganisationIntent(context: Context): Intent {
            return Intent(context, LeaderboardActivity::class.java).apply {
                putExtra("type", LeaderboardType.USER_IN_ORGANISATION.ordinal)
            }
        }

        fun newTeamIntent(context: Context, teamId: Long): Intent {
            return Intent(context, LeaderboardActivity::class.java).apply {
                putExtra("type", LeaderboardType.USER_IN_TEAM.ordinal)
                putExtra("team", teamId)
            }
        }
    }
}
