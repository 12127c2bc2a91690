/*
 * Contract the component implements to inject a CompanyEmailPendingFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface KudosFragmentInjector {
  void injectFragment(CompanyEmailPendingFragment arg0);
}
