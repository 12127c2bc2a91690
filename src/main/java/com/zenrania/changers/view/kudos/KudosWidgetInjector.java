/*
 * Contract the component implements to inject a SendKudosFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosWidgetInjector {
  void injectWidget(SendKudosFragment arg0);
}
