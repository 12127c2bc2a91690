/*
 * Declares the method that injects dependencies into a TeamSettingsFragment.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeEntryComponent {
  void injectChallenge(TeamSettingsFragment fragment);
}
