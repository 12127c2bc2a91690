/*
 * Component contract that fills the injected members of a TeamTypeLeaderboardFragment.
 */
package com.zenrania.changers.view.challenge.leaderboard;

public interface ChallengeFragmentInjector {
  void inject(TeamTypeLeaderboardFragment fragment);


}
