package com.zenrania.changers.challenge.dialog;

/**
 * ChallengeDialogBase casts generatedComponent() to this and passes itself as a RateUsDialogFragment.
 */
public interface DialogInjector {

    void injectDialog(RateUsDialogFragment rateUsDialogFragment);
}
