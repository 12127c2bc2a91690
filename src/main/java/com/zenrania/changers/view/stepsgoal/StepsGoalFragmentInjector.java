package com.zenrania.changers.view.stepsgoal;

/**
 * The fragment's component is cast to this type, then it injects one StepsGoalFragment.
 */
public interface StepsGoalFragmentInjector {
  void inject(StepsGoalFragment arg0);
}
