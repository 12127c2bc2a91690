/*
 * Declares the method that injects dependencies into a JoinChallengeFragment.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeSubComponent {
  void injectSub(JoinChallengeFragment fragment);
}
