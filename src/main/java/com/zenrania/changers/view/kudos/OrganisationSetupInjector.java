/*
 * Contract the component implements to inject an OrganisationSetupFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface OrganisationSetupInjector {
  void injectTarget(OrganisationSetupFragment arg0);
}
