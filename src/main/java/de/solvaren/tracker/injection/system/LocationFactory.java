/*
 * Pairs the platform LocationManager with a LocationConfig to build a LocationServiceManager.
 * get() reads both providers, manager first, and passes them to newInstance, which calls the
 * constructor with no checks of its own.
 */
package de.solvaren.tracker.injection.system;

import android.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationFactory implements Factory<LocationServiceManager> {
  private final Provider<LocationManager> locationManagerProvider;

  /**
   * Source of the LocationConfig, the second constructor argument.
   */
  private final Provider<LocationConfig> locationConfigProvider;

  public LocationFactory(
      Provider<LocationManager> locationManagerProvider,
      Provider<LocationConfig> locationConfigProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.locationConfigProvider = locationConfigProvider;
  }

  public static LocationServiceManager newInstance(
      LocationManager locationManager, LocationConfig locationConfig) {
    return new LocationServiceManager(locationManager, locationConfig);
  }

  public static LocationFactory create(
      Provider<LocationManager> locationManagerProvider,
      Provider<LocationConfig> locationConfigProvider) {
    return new LocationFactory(locationManagerProvider, locationConfigProvider);
  }

  @Override
  public LocationServiceManager get() {
    // Each call yields a distinct LocationServiceManager; if either provider throws, none is
    // built.
    return newInstance(locationManagerProvider.get(), locationConfigProvider.get());
  }
}
