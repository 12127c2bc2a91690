package com.zenrania.changers.view.undefinedjourneys;

/**
 * injectMembers casts the activity's component to this type to inject an UndefinedJourneySettings.
 */
public interface UndefinedJourneySettingsInjector {
  void inject(UndefinedJourneySettings arg0);
}
