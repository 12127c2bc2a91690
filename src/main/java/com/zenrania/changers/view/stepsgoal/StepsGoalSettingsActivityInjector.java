/*
 * injectMembers casts the activity's component to this type to inject a StepsGoalSettingsActivity.
 */
package com.zenrania.changers.view.stepsgoal;

public interface StepsGoalSettingsActivityInjector {
  void inject(StepsGoalSettingsActivity arg0);
}
