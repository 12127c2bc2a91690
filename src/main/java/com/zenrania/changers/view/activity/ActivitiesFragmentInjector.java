/*
 * Declares the method that injects dependencies into an ActivitiesFragment.
 */
package com.zenrania.changers.view.activity;

public interface ActivitiesFragmentInjector {
  void injectFragment(ActivitiesFragment fragment);
}
