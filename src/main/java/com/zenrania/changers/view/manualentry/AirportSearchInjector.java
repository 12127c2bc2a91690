/*
 * Component contract that BaseAirportSearchActivity casts to when injecting AirportSearchActivity.
 */
package com.zenrania.changers.view.manualentry;

public interface AirportSearchInjector {
  void inject(AirportSearchActivity airportSearchActivity);
}
