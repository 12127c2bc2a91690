/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addChallengeWidget
 * and returns its Boolean result unchanged.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

/** @see [HomeActivity.addChallengeWidgetFor] */
internal class AddChallengeWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addChallengeWidget(transaction)
    }
}
