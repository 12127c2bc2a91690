/*
 * Supplies Settings from ServicesModule.provideSettings, which takes no inputs. get() forwards to
 * the static provideSettings.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.Settings;

public final class SettingsFactory implements dagger.internal.Factory<Settings> {
  private final ServicesModule module;

  public SettingsFactory(ServicesModule module) {
    this.module = module;
  }

  @Override
  public Settings get() {
    return provideSettings(module);
  }

  public static SettingsFactory create(ServicesModule module) {
    return new SettingsFactory(module);
  }

  public static Settings provideSettings(ServicesModule instance) {
    // A null Settings from the module is rejected with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSettings());
  }
}
