/*
 * Adapts a HomeActivity into a function of a fragment transaction that calls addDonationWidget and
 * returns its Boolean result.
 */
package com.zenrania.changers.view.home

import androidx.fragment.app.FragmentTransaction

internal class AddDonationWidget(private val receiver: HomeActivity) :
    (FragmentTransaction) -> Boolean {

    override fun invoke(transaction: FragmentTransaction): Boolean {
        return receiver.addDonationWidget(transaction)
    }
}
