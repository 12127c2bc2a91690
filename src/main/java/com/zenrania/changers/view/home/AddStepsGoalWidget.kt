/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addStepsGoalWidget
 * and returns its Boolean result.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

internal class AddStepsGoalWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addStepsGoalWidget(transaction)
    }
}
