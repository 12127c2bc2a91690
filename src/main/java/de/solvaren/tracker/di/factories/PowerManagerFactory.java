/*
 * Supplies a PowerManager by handing the Application to SystemServicesModule.providePowerManager.
 * get() resolves the Application when it is called and delegates to the static
 * providePowerManager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.os.PowerManager;

import javax.inject.Provider;

public final class PowerManagerFactory implements dagger.internal.Factory<PowerManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public PowerManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PowerManager get() {
    return providePowerManager(module, applicationProvider.get());
  }

  public static PowerManager providePowerManager(SystemServicesModule instance,
      Application context) {
    // Every call reaches the module again, and a null PowerManager fails with a
    // NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePowerManager(context));
  }

  public static PowerManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new PowerManagerFactory(module, applicationProvider);
  }
}
