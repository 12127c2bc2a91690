/*
 * Injection entry point that Hilt_CarpoolingPromptActivity reaches through its generated
 * component.
 */
package com.zenrania.changers.view.onboarding;

public interface CarpoolingPromptActivityComponent {
  /**
   * Inject {@link CarpoolingPromptActivity}.
   */
  void inject(CarpoolingPromptActivity carpoolingPromptActivity);
}
