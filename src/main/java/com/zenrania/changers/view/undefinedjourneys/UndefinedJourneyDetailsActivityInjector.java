package com.zenrania.changers.view.undefinedjourneys;

/**
 * injectMembers casts the activity's component to this type to inject an
 * UndefinedJourneyDetailsActivity.
 */
public interface UndefinedJourneyDetailsActivityInjector {
  void inject(UndefinedJourneyDetailsActivity arg0);
}
