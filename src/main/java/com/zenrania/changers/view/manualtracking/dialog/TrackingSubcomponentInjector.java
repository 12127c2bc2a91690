/*
 * Component contract used by HiltDialogFragmentBase to inject ManualTrackingDialog.
 */
package com.zenrania.changers.view.manualtracking.dialog;

public interface TrackingSubcomponentInjector {
  void inject(ManualTrackingDialog manualTrackingDialog);
}
