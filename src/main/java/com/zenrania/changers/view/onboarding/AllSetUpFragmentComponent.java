/*
 * Injection entry point that Hilt_AllSetUpFragment reaches through its generated component.
 */
package com.zenrania.changers.view.onboarding;

public interface AllSetUpFragmentComponent {
  /**
   * Inject {@link AllSetUpFragment}.
   */
  void inject(AllSetUpFragment allSetUpFragment);
}
