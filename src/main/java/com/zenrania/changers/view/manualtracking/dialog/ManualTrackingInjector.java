/*
 * Component contract that HiltTrackingFragment casts to when injecting PromptDialog.
 */
package com.zenrania.changers.view.manualtracking.dialog;

public interface ManualTrackingInjector {
  void inject(PromptDialog promptDialog);
}
