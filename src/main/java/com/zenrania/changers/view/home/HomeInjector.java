/*
 * Contract the component implements to inject a HomeActivity's members.
 */
package com.zenrania.changers.view.home;

public interface HomeInjector {
  void injectActivity(HomeActivity activity);
}
