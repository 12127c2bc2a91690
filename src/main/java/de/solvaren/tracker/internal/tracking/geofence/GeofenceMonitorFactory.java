/*
 * Builds GeofenceManager objects from ten providers. get resolves every provider at call time and
 * hands the values to newGeofenceMonitor, which passes them to the constructor in the same order;
 * create only wraps providers. No dependency here is wrapped in a Lazy, so all ten objects exist
 * before the manager is constructed. Each get returns a new manager, and the factory caches
 * nothing.
 */
package de.solvaren.tracker.internal.tracking.geofence;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingClient;

import dagger.internal.Factory;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.core.data.sensors.SensorConfig;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.injection.system.AppComponent;
import de.solvaren.tracker.location.LocationTracker;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class GeofenceMonitorFactory implements Factory<GeofenceManager> {
	private final Provider<PendingIntent> intentProvider;

	private final Provider<EventRepository> locationProvider;

	private final Provider<EventStore> settingsProvider;

	private final Provider<GeofencingClient> clientProvider;

	private final Provider<LocationTracker> regionProvider;

	/**
	 * Holds an AppComponent; it becomes the sixth constructor argument of the manager.
	 */
	private final Provider<AppComponent> clockProvider;

	private final Provider<EventBus> busProvider;

	private final Provider<SensorConfig> trackerProvider;

	/**
	 * Holds an EventLogger; it becomes the ninth constructor argument of the manager.
	 */
	private final Provider<EventLogger> clockSourceProvider;

	private final Provider<ContextProvider> storeProvider;

	public GeofenceMonitorFactory(Provider<PendingIntent> intentProvider,
			Provider<EventRepository> locationProvider, Provider<EventStore> settingsProvider,
			Provider<GeofencingClient> clientProvider, Provider<LocationTracker> regionProvider,
			Provider<AppComponent> clockProvider, Provider<EventBus> busProvider,
			Provider<SensorConfig> trackerProvider,
			Provider<EventLogger> clockSourceProvider,
			Provider<ContextProvider> storeProvider) {
		this.intentProvider = intentProvider;
		this.locationProvider = locationProvider;
		this.settingsProvider = settingsProvider;
		this.clientProvider = clientProvider;
		this.regionProvider = regionProvider;
		this.clockProvider = clockProvider;
		this.busProvider = busProvider;
		this.trackerProvider = trackerProvider;
		this.clockSourceProvider = clockSourceProvider;
		this.storeProvider = storeProvider;
	}

	@Override
	public GeofenceManager get() {
		// Java evaluates arguments left to right, so the providers are called in parameter order.
		// Any side effects of creating these objects therefore run from the PendingIntent first to
		// the ContextProvider last.
		return newGeofenceMonitor(
				intentProvider.get(), locationProvider.get(), settingsProvider.get(), clientProvider.get(), regionProvider.get(), clockProvider.get(), busProvider.get(), trackerProvider.get(), clockSourceProvider.get(), storeProvider.get());
	}

	/**
	 * Only stores the providers; none is invoked until get.
	 */
	public static GeofenceMonitorFactory create(Provider<PendingIntent> intentProvider,
			Provider<EventRepository> locationProvider, Provider<EventStore> settingsProvider,
			Provider<GeofencingClient> clientProvider, Provider<LocationTracker> regionProvider,
			Provider<AppComponent> clockProvider, Provider<EventBus> busProvider,
			Provider<SensorConfig> trackerProvider,
			Provider<EventLogger> clockSourceProvider,
			Provider<ContextProvider> storeProvider) {
		return new GeofenceMonitorFactory(
				intentProvider, locationProvider, settingsProvider, clientProvider, regionProvider, clockProvider, busProvider, trackerProvider, clockSourceProvider, storeProvider);
	}

	/**
	 * Bypasses the providers entirely, so code that already holds all ten values can build a
	 * manager directly.
	 */
	public static GeofenceManager newGeofenceMonitor(PendingIntent intent, EventRepository location, EventStore settings, GeofencingClient client, LocationTracker region, AppComponent clock, EventBus bus, SensorConfig tracker, EventLogger clockSource, ContextProvider store) {
		// All ten parameter types differ, so swapping two arguments fails to compile instead of
		// passing the wrong object.
		return new GeofenceManager(intent, location, settings, client, region, clock, bus, tracker, clockSource, store);
	}
}
