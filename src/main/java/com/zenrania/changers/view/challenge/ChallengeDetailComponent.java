/*
 * Declares the method that injects dependencies into a ChallengeSettingsNoTeamsFragment.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeDetailComponent {
  void injectDetail(ChallengeSettingsNoTeamsFragment fragment);
}
