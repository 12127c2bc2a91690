/*
 * Fills four fields of a GeofenceScannerReceiver. injectMembers takes one value each from the
 * EventLogger, EventStore, GeofenceScanner and EventBus providers, in that order. It passes each
 * to a static setter that assigns the field directly. Nothing is cached, so injecting the same
 * receiver twice asks each provider again and may give it new objects unless the bindings are
 * scoped.
 */
package de.solvaren.tracker.internal.tracking.geofence;

import dagger.MembersInjector;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.factory.EventLogger;

import javax.inject.Provider;

public final class GeofenceScannerReceiverInjector implements MembersInjector<GeofenceScannerReceiver> {
	@Override
	public void injectMembers(GeofenceScannerReceiver instance) {
		// The setters only assign fields, so reordering these calls changes only when each
		// provider is invoked, not which value lands in which field.
		GeofenceScannerReceiverInjector.injectClock(instance, eventLoggerProvider.get());
		GeofenceScannerReceiverInjector.injectSettings(instance, eventStoreProvider.get());
		GeofenceScannerReceiverInjector.injectScanner(instance, geofenceScannerProvider.get());
		GeofenceScannerReceiverInjector.injectBus(instance, eventBusProvider.get());
	}

	public static void injectClock(GeofenceScannerReceiver instance, EventLogger eventLogger) {
		// The EventLogger is stored in the field named clock.
		instance.clock = eventLogger;
	}

	public static void injectSettings(GeofenceScannerReceiver instance, EventStore eventStore) {
		// The EventStore is stored in the field named settings.
		instance.settings = eventStore;
	}

	public static void injectScanner(GeofenceScannerReceiver instance,
			GeofenceScanner geofenceScanner) {
		instance.scanner = geofenceScanner;
	}

	public static void injectBus(GeofenceScannerReceiver instance, EventBus eventBus) {
		instance.eventBus = eventBus;
	}

	private final Provider<EventLogger> eventLoggerProvider;

	private final Provider<EventStore> eventStoreProvider;

	private final Provider<GeofenceScanner> geofenceScannerProvider;

	private final Provider<EventBus> eventBusProvider;

	/**
	 * Stores the providers without calling them; values are first fetched when injectMembers runs.
	 */
	public GeofenceScannerReceiverInjector(Provider<EventLogger> eventLoggerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<GeofenceScanner> geofenceScannerProvider, Provider<EventBus> eventBusProvider) {
	  this.eventLoggerProvider = eventLoggerProvider;
	  this.eventStoreProvider = eventStoreProvider;
	  this.geofenceScannerProvider = geofenceScannerProvider;
	  this.eventBusProvider = eventBusProvider;
	}
}
