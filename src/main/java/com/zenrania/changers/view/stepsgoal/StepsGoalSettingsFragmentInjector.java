package com.zenrania.changers.view.stepsgoal;

/**
 * The fragment's component is cast to this type, then it injects one StepsGoalSettingsFragment.
 */
public interface StepsGoalSettingsFragmentInjector {
  void inject(StepsGoalSettingsFragment arg0);
}
