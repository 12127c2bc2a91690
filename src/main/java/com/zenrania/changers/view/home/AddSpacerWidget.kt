/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addSpacerWidget and
 * returns its Boolean result unchanged.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

/** @see [HomeActivity.addSpacerWidgetFor] */
internal class AddSpacerWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addSpacerWidget(transaction)
    }
}
