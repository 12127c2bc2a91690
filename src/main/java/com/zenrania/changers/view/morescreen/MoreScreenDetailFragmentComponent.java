/*
 * Injection entry point that Hilt_UnitSettingsFragment reaches through its generated component.
 */
package com.zenrania.changers.view.morescreen;

public interface MoreScreenDetailFragmentComponent {
  /**
   * Inject {@link UnitSettingsFragment}.
   */
  void inject(UnitSettingsFragment unitSettingsFragment);
}
