/*
 * Contract the component implements to inject an OrganisationDetailsActivity's members.
 */
package com.zenrania.changers.view.kudos;

public interface OrganisationDetailsInjector {
  void injectActivity(OrganisationDetailsActivity arg0);
}
