/*
 * Component contract that BaseMainActivity casts to when injecting TopLevelActivity.
 */
package com.zenrania.changers.view.main;

public interface MainActivityInjector {
  void inject(TopLevelActivity topLevelActivity);
}
