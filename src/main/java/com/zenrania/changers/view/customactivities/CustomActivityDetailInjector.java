/*
 * Contract the fragment component implements to inject a CustomActivityListFragment's members.
 */
package com.zenrania.changers.view.customactivities;

public interface CustomActivityDetailInjector {
  void injectDetailFragment(CustomActivityListFragment fragment);
}
