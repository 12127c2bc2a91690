package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.config.SessionStore;

/**
 * Supplies SessionStore from ServicesModule.provideDeviceInfo. No other input is used.
 */
public final class LocationDataFactory implements e.d.c_2<SessionStore> {
  private final ServicesModule module;

  public LocationDataFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public SessionStore get() {
    return provideLocationData(module);
  }

  public static LocationDataFactory create(ServicesModule module) {
    return new LocationDataFactory(module);
  }

  public static SessionStore provideLocationData(ServicesModule instance) {
    return e.d.f_2.d(instance.provideDeviceInfo());
  }
}
