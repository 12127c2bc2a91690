/*
 * Builds a BatterySettingsManager from the Application, the platform PowerManager and a
 * TimeSource. get() pulls each provider in that order and passes the values to newInstance, so
 * every call returns a new manager; create and the constructor only capture the providers.
 */
package de.solvaren.tracker.injection.system;

import android.app.Application;
import android.os.PowerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WakeLockControllerFactory implements Factory<BatterySettingsManager> {
  /**
   * Source of the Application, the manager's first constructor argument.
   */
  private final Provider<Application> appProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public WakeLockControllerFactory(
      Provider<Application> appProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<TimeSource> timeSourceProvider) {
    this.appProvider = appProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  public static BatterySettingsManager newInstance(
      Application app, PowerManager powerManager, TimeSource timeSource) {
    return new BatterySettingsManager(app, powerManager, timeSource);
  }

  public static WakeLockControllerFactory create(
      Provider<Application> appProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new WakeLockControllerFactory(appProvider, powerManagerProvider, timeSourceProvider);
  }

  @Override
  public BatterySettingsManager get() {
    // If a provider throws, the later providers are not read and no manager is built.
    return newInstance(appProvider.get(), powerManagerProvider.get(), timeSourceProvider.get());
  }
}
