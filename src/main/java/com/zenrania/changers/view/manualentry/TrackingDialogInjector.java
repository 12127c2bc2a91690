package com.zenrania.changers.view.manualentry;

/**
 * The component from generatedComponent() must implement this, or the cast in
 * HiltManualEntryFragment fails.
 */
public interface TrackingDialogInjector {
  void inject(ManualEntrySavedDialog manualEntrySavedDialog);
}
