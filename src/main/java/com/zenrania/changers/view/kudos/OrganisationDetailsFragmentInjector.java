/*
 * Contract the component implements to inject an OrganisationDetailsFragment's members.
 */
package com.zenrania.changers.view.kudos;

public interface OrganisationDetailsFragmentInjector {
  void injectSettings(OrganisationDetailsFragment arg0);
}
