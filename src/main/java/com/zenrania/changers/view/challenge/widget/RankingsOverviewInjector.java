package com.zenrania.changers.view.challenge.widget;

/**
 * The object returned by w1() is cast to this to inject RankingsOverview from
 * InjectableChallengeLayout.
 */
public interface RankingsOverviewInjector {

    void injectRankingsOverview(RankingsOverview rankingsOverview);
}
