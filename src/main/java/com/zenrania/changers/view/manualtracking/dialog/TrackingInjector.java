/*
 * Component contract that HiltTrackingDialog casts to when injecting HoustonPromptFragment.
 */
package com.zenrania.changers.view.manualtracking.dialog;

public interface TrackingInjector {
  void inject(HoustonPromptFragment houstonPromptFragment);
}
