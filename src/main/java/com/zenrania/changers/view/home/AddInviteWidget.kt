/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addInviteWidget and
 * returns its Boolean result unchanged.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

/** @see [HomeActivity.addInviteWidgetFor] */
internal class AddInviteWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addInviteWidget(transaction)
    }
}
