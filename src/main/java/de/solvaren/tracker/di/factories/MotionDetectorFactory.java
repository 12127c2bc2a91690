/*
 * Supplies a LocationSource built from five resolved inputs. Each get() resolves the five
 * providers from left to right and passes the values by position to the static
 * provideMotionDetector. Each provider is tied to its parameter by that position, not by its field
 * name, so reordering the arguments changes which value each module parameter receives.
 */
package de.solvaren.tracker.di.factories;

import android.hardware.SensorManager;

import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.common.downsampling.EventDownsampling;
import de.solvaren.tracker.persistence.factory.EventRepository;
import de.solvaren.tracker.sensor.injection.LocationSource;

import javax.inject.Provider;

/**
 * Supplies the LocationSource built by ServicesModule.provideSensorMonitor from a SensorManager,
 * EventDownsampling, EventRepository, EventStore and ContextProvider.
 */
public final class MotionDetectorFactory implements dagger.internal.Factory<LocationSource> {
  private final ServicesModule module;

  private final Provider<SensorManager> sensorManagerProvider;

  /**
   * Holds the EventDownsampling passed as the second module argument, which provideMotionDetector
   * names settings.
   */
  private final Provider<EventDownsampling> settingsProvider;

  /**
   * Holds the EventRepository passed as the third argument, which provideMotionDetector names
   * clock.
   */
  private final Provider<EventRepository> clockProvider;

  private final Provider<EventStore> sensorStoreProvider;

  /**
   * Holds the ContextProvider passed last, as the event argument.
   */
  private final Provider<ContextProvider> eventProvider;

  public MotionDetectorFactory(ServicesModule module,
      Provider<SensorManager> sensorManagerProvider, Provider<EventDownsampling> settingsProvider,
      Provider<EventRepository> clockProvider, Provider<EventStore> sensorStoreProvider,
      Provider<ContextProvider> eventProvider) {
    this.module = module;
    this.sensorManagerProvider = sensorManagerProvider;
    this.settingsProvider = settingsProvider;
    this.clockProvider = clockProvider;
    this.sensorStoreProvider = sensorStoreProvider;
    this.eventProvider = eventProvider;
  }

  @Override
  public LocationSource get() {
    // All five inputs are resolved before the module runs, so a failure in any of them stops the
    // call before a LocationSource is built.
    return provideMotionDetector(module, sensorManagerProvider.get(), settingsProvider.get(), clockProvider.get(), sensorStoreProvider.get(), eventProvider.get());
  }

  public static MotionDetectorFactory create(ServicesModule module,
      Provider<SensorManager> sensorManagerProvider, Provider<EventDownsampling> settingsProvider,
      Provider<EventRepository> clockProvider, Provider<EventStore> sensorStoreProvider,
      Provider<ContextProvider> eventProvider) {
    return new MotionDetectorFactory(module, sensorManagerProvider, settingsProvider, clockProvider, sensorStoreProvider, eventProvider);
  }

  public static LocationSource provideMotionDetector(ServicesModule instance,
      SensorManager manager, EventDownsampling settings, EventRepository clock, EventStore store,
      ContextProvider event) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSensorMonitor(manager, settings, clock, store, event));
  }
}
