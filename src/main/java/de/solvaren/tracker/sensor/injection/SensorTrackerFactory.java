/*
 * Dagger factory that builds a LocationStore from the Android SensorManager, an EventStore and a
 * SensorConfig. The constructor and create keep the three providers, get resolves them on each
 * call, and newInstance forwards them in constructor order.
 */
package de.solvaren.tracker.sensor.injection;

import android.hardware.SensorManager;

import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.sensors.SensorConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The type parameter, LocationStore, is the binding this factory serves.
 */
public final class SensorTrackerFactory implements Factory<LocationStore> {
  private final Provider<SensorManager> sensorManagerProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SensorConfig> sensorConfigProvider;

  public SensorTrackerFactory(Provider<SensorManager> sensorManagerProvider,
      Provider<EventStore> eventStoreProvider, Provider<SensorConfig> sensorConfigProvider) {
    this.sensorManagerProvider = sensorManagerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.sensorConfigProvider = sensorConfigProvider;
  }

  @Override
  public LocationStore get() {
    // No instance is cached, so each call builds a new LocationStore. The SensorManager and the
    // other two arguments are whatever their providers yield at that moment.
    return newInstance(sensorManagerProvider.get(), eventStoreProvider.get(), sensorConfigProvider.get());
  }

  public static SensorTrackerFactory create(Provider<SensorManager> sensorManagerProvider,
      Provider<EventStore> eventStoreProvider, Provider<SensorConfig> sensorConfigProvider) {
    return new SensorTrackerFactory(sensorManagerProvider, eventStoreProvider, sensorConfigProvider);
  }

  /**
   * The parameter order matches the LocationStore constructor.
   */
  public static LocationStore newInstance(SensorManager sensorManager, EventStore eventStore,
      SensorConfig sensorConfig) {
    return new LocationStore(sensorManager, eventStore, sensorConfig);
  }
}
