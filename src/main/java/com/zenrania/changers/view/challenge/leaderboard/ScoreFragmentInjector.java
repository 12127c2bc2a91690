/*
 * Component contract that fills the injected members of a TeamLeaderboardFragment.
 */
package com.zenrania.changers.view.challenge.leaderboard;

public interface ScoreFragmentInjector {
  void inject(TeamLeaderboardFragment fragment);


}
