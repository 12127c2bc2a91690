/*
 * Holds a tree planting fragment and the home activity, and attaches the fragment to that activity
 * only when run is called.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction
import com.zenrania.changers.injection.home.TreePlantingFragment

internal class TreePlantingAttach(
    private val fragment: TreePlantingFragment,
    private val activity: HomeActivity,
    private val transaction: FragmentTransaction
) : Runnable {

    override fun run() {
        fragment.attachTo(activity = activity)
    }
}
