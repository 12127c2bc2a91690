/*
 * Component contract that fills the injected members of a LeaderboardFragment.
 */
package com.zenrania.changers.view.challenge.leaderboard;

public interface LeaderboardFragmentInjector {
  void inject(LeaderboardFragment fragment);


}
