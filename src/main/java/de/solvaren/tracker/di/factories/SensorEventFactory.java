/*
 * Supplies a SensorConfig from ServicesModule.provideLocationSampler, given an EventStore. get()
 * resolves the EventStore provider on each call and passes it to the static provideSensorEvent.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.sensors.SensorConfig;

import javax.inject.Provider;

public final class SensorEventFactory implements dagger.internal.Factory<SensorConfig> {
  private final ServicesModule module;

  private final Provider<EventStore> sensorStoreProvider;

  public SensorEventFactory(ServicesModule module,
      Provider<EventStore> sensorStoreProvider) {
    this.module = module;
    this.sensorStoreProvider = sensorStoreProvider;
  }

  @Override
  public SensorConfig get() {
    return provideSensorEvent(module, sensorStoreProvider.get());
  }

  public static SensorConfig provideSensorEvent(ServicesModule instance,
      EventStore store) {
    // The null check rejects a missing SensorConfig with a NullPointerException before any
    // consumer sees it.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocationSampler(store));
  }

  public static SensorEventFactory create(ServicesModule module,
      Provider<EventStore> sensorStoreProvider) {
    return new SensorEventFactory(module, sensorStoreProvider);
  }
}
