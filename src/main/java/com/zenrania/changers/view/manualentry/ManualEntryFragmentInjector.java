package com.zenrania.changers.view.manualentry;

/**
 * The component from generatedComponent() must implement this, or the cast in
 * BaseManualEntryFragment fails.
 */
public interface ManualEntryFragmentInjector {
  void inject(ManualEntryFragment manualEntryFragment);
}
