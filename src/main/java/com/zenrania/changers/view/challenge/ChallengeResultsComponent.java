/*
 * Declares the method that injects dependencies into a ChallengeResultsActivity.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeResultsComponent {
  void injectResults(ChallengeResultsActivity activity);
}
