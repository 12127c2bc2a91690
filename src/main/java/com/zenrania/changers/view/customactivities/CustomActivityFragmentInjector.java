/*
 * Contract the component implements to inject a CustomActivityInfoFragment's fields.
 */
package com.zenrania.changers.view.customactivities;

public interface CustomActivityFragmentInjector {
  void injectFragment(CustomActivityInfoFragment fragment);
}
