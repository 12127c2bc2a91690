/*
 * Contract the component implements to inject members into CustomActivityListActivity.
 */
package com.zenrania.changers.view.customactivities;

public interface CustomActivityListInjector {
  void injectActivity(CustomActivityListActivity activity);
}
