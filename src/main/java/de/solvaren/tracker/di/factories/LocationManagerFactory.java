/*
 * Supplies a LocationManager by handing the Application to
 * SystemServicesModule.provideLocationManager. get() reads the Application provider on every call
 * and goes through the static provideLocationManager, so this class keeps no manager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.location.LocationManager;

import javax.inject.Provider;

public final class LocationManagerFactory implements dagger.internal.Factory<LocationManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public LocationManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationManager get() {
    return provideLocationManager(module, applicationProvider.get());
  }

  public static LocationManager provideLocationManager(SystemServicesModule instance,
      Application context) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, rather
    // than passing null to consumers.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocationManager(context));
  }

  public static LocationManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new LocationManagerFactory(module, applicationProvider);
  }
}
