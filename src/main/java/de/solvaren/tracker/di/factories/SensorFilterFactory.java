/*
 * Supplies a SessionProvider from ServicesModule.provideMotionSampler, given an EventStore. get()
 * resolves the EventStore on every call and forwards it to the static provideSensorFilter, so this
 * class keeps no SessionProvider.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.session.SessionProvider;

import javax.inject.Provider;

public final class SensorFilterFactory implements dagger.internal.Factory<SessionProvider> {
  private final ServicesModule module;

  private final Provider<EventStore> sensorStoreProvider;

  public SensorFilterFactory(ServicesModule module,
      Provider<EventStore> sensorStoreProvider) {
    this.module = module;
    this.sensorStoreProvider = sensorStoreProvider;
  }

  @Override
  public SessionProvider get() {
    return provideSensorFilter(module, sensorStoreProvider.get());
  }

  public static SessionProvider provideSensorFilter(ServicesModule instance,
      EventStore store) {
    // A null SessionProvider from the module is turned into a NullPointerException here.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideMotionSampler(store));
  }

  public static SensorFilterFactory create(ServicesModule module,
      Provider<EventStore> sensorStoreProvider) {
    return new SensorFilterFactory(module, sensorStoreProvider);
  }
}
