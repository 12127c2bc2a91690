package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.storage.ConfigStore;

/**
 * Supplies the ConfigStore from AppModule.provideConfigStore. The module is the only input.
 */
public final class ClockFactory implements e.d.c_2<ConfigStore> {
  private final AppModule module;

  public ClockFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConfigStore get() {
    return provideClock(module);
  }

  public static ConfigStore provideClock(AppModule instance) {
    return e.d.f_2.d(instance.provideConfigStore());
  }

  public static ClockFactory create(AppModule module) {
    return new ClockFactory(module);
  }
}
