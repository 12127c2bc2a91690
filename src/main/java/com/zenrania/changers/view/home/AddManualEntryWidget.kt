/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addManualEntryWidget
 * and returns its Boolean result unchanged.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

/** @see [HomeActivity.addManualEntryWidgetFor] */
internal class AddManualEntryWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addManualEntryWidget(transaction)
    }
}
