/*
 * Injection entry point that Hilt_CarpoolingPromptFragment reaches through its generated
 * component.
 */
package com.zenrania.changers.view.onboarding;

public interface CarpoolingPromptFragmentComponent {
  /**
   * Inject {@link CarpoolingPromptFragment}.
   */
  void inject(CarpoolingPromptFragment carpoolingPromptFragment);
}
