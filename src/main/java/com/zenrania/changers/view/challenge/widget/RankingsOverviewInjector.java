package com.zenrania.changers.view.challenge.widget;

/**
 * The object returned by generatedComponent() is cast to this to inject RankingsOverview from
 * InjectableChallengeLayout.
 */
public interface RankingsOverviewInjector {

    void injectRankingsOverview(RankingsOverview rankingsOverview);
}
