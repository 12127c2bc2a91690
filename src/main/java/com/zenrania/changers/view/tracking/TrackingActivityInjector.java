package com.zenrania.changers.view.tracking;

/**
 * injectMembers casts the activity's component to this type to inject a TrackingActivity.
 */
public interface TrackingActivityInjector {
  void inject(TrackingActivity arg0);
}
