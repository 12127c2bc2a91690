package com.zenrania.changers.challenge.activity;

/**
 * ChallengeActivityBase casts a generatedComponent() result to this and passes itself as a BaseToolbarActivity.
 */
public interface ChallengeActivityInjector {

    void injectChallengeActivity(BaseToolbarActivity baseToolbarActivity);
}
