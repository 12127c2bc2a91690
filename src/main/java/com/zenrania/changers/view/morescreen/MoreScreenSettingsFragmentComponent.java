/*
 * Injection entry point that Hilt_LicensesFragment reaches through its generated component.
 */
package com.zenrania.changers.view.morescreen;

public interface MoreScreenSettingsFragmentComponent {
  /**
   * Inject {@link LicensesFragment}.
   */
  void inject(LicensesFragment licensesFragment);
}
