package com.zenrania.changers.view.profile

import android.content.Context
import android.view.View

/**
 * The leaderboard-visibility toggle is switched off for this brand: its section, text and checkbox
 * are hidden.
 */
internal class VisibilityOffAction(private val fragment: ProfileFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.binding.profileFragmentVisibilitySection.visibility = View.GONE
        fragment.binding.profileFragmentVisibilityText.visibility = View.GONE
        fragment.binding.profileFragmentVisibilityCheckBox.visibility = View.GONE
    }
}
