/*
 * Component contract that fills the injected members of a LeaderboardActivity.
 */
package com.zenrania.changers.view.challenge.leaderboard;

public interface LeaderboardActivityInjector {
    void inject(LeaderboardActivity activity);
}
