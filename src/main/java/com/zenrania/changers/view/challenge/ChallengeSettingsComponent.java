/*
 * Declares the method that injects dependencies into a ChallengeSettingsActivity.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeSettingsComponent {
  void injectSettingsActivity(ChallengeSettingsActivity activity);
}
