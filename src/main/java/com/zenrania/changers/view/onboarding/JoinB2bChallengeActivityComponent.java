/*
 * Injection entry point that Hilt_JoinB2bChallengeActivity reaches through its generated
 * component.
 */
package com.zenrania.changers.view.onboarding;

public interface JoinB2bChallengeActivityComponent {
  /**
   * Inject {@link JoinB2bChallengeActivity}.
   */
  void inject(JoinB2bChallengeActivity joinB2bChallengeActivity);
}
