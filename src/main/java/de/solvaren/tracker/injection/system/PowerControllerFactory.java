/*
 * Produces an AppStorage object from the platform PowerManager, with one new instance per get()
 * call.
 */
package de.solvaren.tracker.injection.system;

import android.os.PowerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PowerControllerFactory implements Factory<AppStorage> {
  private final Provider<PowerManager> powerManagerProvider;

  public PowerControllerFactory(Provider<PowerManager> powerManagerProvider) {
    this.powerManagerProvider = powerManagerProvider;
  }

  /**
   * The PowerManager is the only constructor argument; newInstance can be called directly when a
   * manager is already available.
   */
  public static AppStorage newInstance(PowerManager powerManager) {
    return new AppStorage(powerManager);
  }

  public static PowerControllerFactory create(Provider<PowerManager> powerManagerProvider) {
    return new PowerControllerFactory(powerManagerProvider);
  }

  @Override
  public AppStorage get() {
    return newInstance(powerManagerProvider.get());
  }
}
