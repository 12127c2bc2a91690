/*
 * Injection entry point that Hilt_NotificationSettingsFragment calls after casting its generated
 * component.
 */
package com.zenrania.changers.view.morescreen;

public interface MoreScreenListFragmentComponent {
  /**
   * Inject {@link NotificationSettingsFragment}.
   */
  void inject(NotificationSettingsFragment notificationSettingsFragment);
}
