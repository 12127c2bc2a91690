/*
 * Dagger factory that builds a LocationTracker from ten collaborators, among them the fused
 * location client, the event repository and store, the session and battery sources, the event bus
 * and the app component. get resolves nine providers immediately but wraps the
 * TrackingStateMachine provider in a Lazy, so the state machine is created only when the tracker
 * first asks for it. create and the constructor only store providers, and newInstance passes
 * resolved values to the LocationTracker constructor in a fixed order.
 */
package de.solvaren.tracker.location;

import com.google.android.gms.location.FusedLocationProviderClient;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.session.SessionProvider;
import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.control.TrackingStateMachine;
import de.solvaren.tracker.injection.system.AppComponent;
import de.solvaren.tracker.injection.system.LocationServiceManager;
import de.solvaren.tracker.persistence.factory.EventRepository;

import dagger.Lazy;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationTrackerFactory implements Factory<LocationTracker> {
  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<LocationServiceManager> locationServiceManagerProvider;

  /**
   * Provides the AppComponent itself, which the tracker receives as an ordinary dependency.
   */
  private final Provider<AppComponent> appComponentProvider;

  private final Provider<FusedLocationProviderClient> locationClientProvider;

  /**
   * Kept as a provider rather than resolved in get; see the DoubleCheck call.
   */
  private final Provider<TrackingStateMachine> trackingStateMachineProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SessionProvider> sessionProvider;

  private final Provider<BatteryMonitor> batteryMonitorProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<ContextProvider> contextProvider;

  public LocationTrackerFactory(Provider<EventRepository> eventRepositoryProvider,
      Provider<LocationServiceManager> locationServiceManagerProvider,
      Provider<AppComponent> appComponentProvider,
      Provider<FusedLocationProviderClient> locationClientProvider,
      Provider<TrackingStateMachine> trackingStateMachineProvider,
      Provider<EventStore> eventStoreProvider, Provider<SessionProvider> sessionProvider,
      Provider<BatteryMonitor> batteryMonitorProvider, Provider<EventBus> eventBusProvider,
      Provider<ContextProvider> contextProvider) {
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.locationServiceManagerProvider = locationServiceManagerProvider;
    this.appComponentProvider = appComponentProvider;
    this.locationClientProvider = locationClientProvider;
    this.trackingStateMachineProvider = trackingStateMachineProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.sessionProvider = sessionProvider;
    this.batteryMonitorProvider = batteryMonitorProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationTracker get() {
    // DoubleCheck.lazy memoizes the first value the provider returns and guards that first call
    // with locking, so repeated get calls on one Lazy yield the same state machine. A new Lazy is
    // made for each LocationTracker, so two trackers each resolve it on their own first use.
    // Switching to an eager get would build the state machine during this call.
    return newInstance(eventRepositoryProvider.get(), locationServiceManagerProvider.get(), appComponentProvider.get(), locationClientProvider.get(), DoubleCheck.lazy(trackingStateMachineProvider), eventStoreProvider.get(), sessionProvider.get(), batteryMonitorProvider.get(), eventBusProvider.get(), contextProvider.get());
  }

  /**
   * Has the same parameter order as the constructor and stores the providers without resolving any
   * of them.
   */
  public static LocationTrackerFactory create(
      Provider<EventRepository> eventRepositoryProvider,
      Provider<LocationServiceManager> locationServiceManagerProvider,
      Provider<AppComponent> appComponentProvider,
      Provider<FusedLocationProviderClient> locationClientProvider,
      Provider<TrackingStateMachine> trackingStateMachineProvider,
      Provider<EventStore> eventStoreProvider, Provider<SessionProvider> sessionProvider,
      Provider<BatteryMonitor> batteryMonitorProvider, Provider<EventBus> eventBusProvider,
      Provider<ContextProvider> contextProvider) {
    return new LocationTrackerFactory(eventRepositoryProvider, locationServiceManagerProvider, appComponentProvider, locationClientProvider, trackingStateMachineProvider, eventStoreProvider, sessionProvider, batteryMonitorProvider, eventBusProvider, contextProvider);
  }

  /**
   * Takes the state machine as a Lazy, so callers outside Dagger must wrap it themselves, for
   * example with DoubleCheck.lazy over a provider.
   */
  public static LocationTracker newInstance(EventRepository eventRepository,
      LocationServiceManager locationServiceManager, AppComponent appComponent,
      FusedLocationProviderClient locationClient,
      Lazy<TrackingStateMachine> lazyStateController, EventStore eventStore,
      SessionProvider sessionProvider, BatteryMonitor batteryMonitor, EventBus eventBus,
      ContextProvider contextProvider) {
    return new LocationTracker(eventRepository, locationServiceManager, appComponent, locationClient, lazyStateController, eventStore, sessionProvider, batteryMonitor, eventBus, contextProvider);
  }
}
