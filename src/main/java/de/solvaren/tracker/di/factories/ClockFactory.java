/*
 * Supplies a ConfigStore from AppModule.provideConfigStore, which takes no inputs. get() forwards
 * to the static provideClock.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.storage.ConfigStore;

public final class ClockFactory implements dagger.internal.Factory<ConfigStore> {
  private final AppModule module;

  public ClockFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConfigStore get() {
    return provideClock(module);
  }

  public static ConfigStore provideClock(AppModule instance) {
    // If the module returns a null ConfigStore, this fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideConfigStore());
  }

  public static ClockFactory create(AppModule module) {
    return new ClockFactory(module);
  }
}
