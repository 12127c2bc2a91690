package com.zenrania.changers.view.challenge.widget;

/**
 * The object returned by w1() is cast to this to inject a ChallengeWidgetFragment.
 */
public interface ChallengeFragmentInjector {

    void inject(ChallengeWidgetFragment challengeWidgetFragment);
}
