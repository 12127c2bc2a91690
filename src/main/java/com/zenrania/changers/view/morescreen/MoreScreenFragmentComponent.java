/*
 * Injection entry point that Hilt_HomeInfoFragment reaches through its generated component.
 */
package com.zenrania.changers.view.morescreen;

public interface MoreScreenFragmentComponent {
  /**
   * Inject {@link HomeInfoFragment}.
   */
  void inject(HomeInfoFragment homeInfoFragment);
}
