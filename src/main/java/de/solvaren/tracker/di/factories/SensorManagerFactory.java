/*
 * Supplies a SensorManager by passing the Application to
 * SystemServicesModule.provideSensorManager. get() reads the Application provider on each call and
 * goes through the static provideSensorManager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.hardware.SensorManager;

import javax.inject.Provider;

public final class SensorManagerFactory implements dagger.internal.Factory<SensorManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public SensorManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SensorManager get() {
    return provideSensorManager(module, applicationProvider.get());
  }

  public static SensorManager provideSensorManager(SystemServicesModule instance,
      Application context) {
    // A null SensorManager from the module fails here with a NullPointerException instead of
    // reaching a consumer.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSensorManager(context));
  }

  public static SensorManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new SensorManagerFactory(module, applicationProvider);
  }
}
