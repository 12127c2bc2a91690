/*
 * Contract the component implements to inject a KudosEmailFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosDetailInjector {
  void injectDetailFragment(KudosEmailFragment arg0);
}
