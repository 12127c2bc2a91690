/*
 * Component contract that fills the injected members of an OrganisationLeaderboardFragment.
 */
package com.zenrania.changers.view.challenge.leaderboard;

public interface ParticipantFragmentInjector {
  void inject(OrganisationLeaderboardFragment fragment);


}
