/*
 * Declares the method that injects dependencies into a ChallengeEndedActivity.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeEndedComponent {
  void injectEnded(ChallengeEndedActivity activity);
}
