package com.zenrania.changers.view.undefinedjourneys;

/**
 * The fragment's component is cast to this type, then it injects one
 * UndefinedJourneySettingsFragment.
 */
public interface UndefinedJourneyInjectableFragmentInjector {
  void inject(UndefinedJourneySettingsFragment arg0);
}
