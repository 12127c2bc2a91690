/*
 * Contract the component implements to inject a KudosThemeFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosThemeInjector {
  void injectEntry(KudosThemeFragment arg0);
}
