/*
 * Declares the single hook that injects dependencies into an ActivitiesActivity.
 */
package com.zenrania.changers.view.activity;

public interface ActivitiesActivityInjector {
  void injectActivity(ActivitiesActivity activity);
}
