/*
 * Injection entry point that Hilt_AllSetUpActivity reaches through its generated component.
 */
package com.zenrania.changers.view.onboarding;

public interface AllSetUpActivityComponent {
  /**
   * Inject {@link AllSetUpActivity}.
   */
  void inject(AllSetUpActivity allSetUpActivity);
}
