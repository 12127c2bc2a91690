/*
 * Declares the method that injects dependencies into a BaseChallengeFragment.
 */
package com.zenrania.changers.view.challenge;

public interface ChallengeFragmentInjector {
  void injectChallengeFragment(BaseChallengeFragment fragment);
}
