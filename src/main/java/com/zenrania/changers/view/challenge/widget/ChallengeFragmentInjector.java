package com.zenrania.changers.view.challenge.widget;

/**
 * The object returned by generatedComponent() is cast to this to inject a BaseChallengeFragment.
 */
public interface ChallengeFragmentInjector {

    void inject(BaseChallengeFragment challengeWidgetFragment);
}
