/*
 * Static setter that stores a Translator into the translation field of a RateUsDialogFragment,
 * replacing any earlier value.
 */
package com.zenrania.changers.challenge.dialog;

import com.zenrania.commonclient.network.Translator;

public final class DialogMembersInjector implements dagger.MembersInjector<RateUsDialogFragment> {

    public static void injectCommonSettings(RateUsDialogFragment rateUsDialogFragment, Translator translator) {
        rateUsDialogFragment.translation = translator;
    }

    public void injectMembers(RateUsDialogFragment instance) { throw new UnsupportedOperationException(); }
}
