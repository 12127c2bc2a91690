/*
 * Supplies a SessionStore from ServicesModule.provideDeviceInfo, which takes no inputs. get()
 * delegates to the static provideLocationData.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.config.SessionStore;

public final class LocationDataFactory implements dagger.internal.Factory<SessionStore> {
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
    // If the module returns a null SessionStore, this fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDeviceInfo());
  }
}
