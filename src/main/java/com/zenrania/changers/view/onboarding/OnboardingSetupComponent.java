/*
 * Injection entry point that Hilt_JoinChallengeBaseFragment reaches through its generated
 * component.
 */
package com.zenrania.changers.view.onboarding;

public interface OnboardingSetupComponent {
  /**
   * Inject {@link JoinChallengeBaseFragment}.
   */
  void inject(JoinChallengeBaseFragment joinChallengeBaseFragment);
}
