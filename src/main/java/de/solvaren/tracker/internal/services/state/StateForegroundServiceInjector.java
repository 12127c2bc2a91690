/*
 * Fills the two fields that a StateForegroundService does not set itself. injectMembers takes one
 * EventStore and one NotificationSink from the providers stored at construction and hands each to
 * a static setter. The setters can also be called alone with values already built, bypassing the
 * providers.
 */
package de.solvaren.tracker.internal.services.state;

import dagger.MembersInjector;

import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.injection.system.NotificationSink;

import javax.inject.Provider;

public final class StateForegroundServiceInjector implements MembersInjector<StateForegroundService> {
	@Override
	public void injectMembers(StateForegroundService instance) {
		// Each injectMembers call asks the providers again, so whether services share one
		// EventStore depends on how that provider is scoped.
		StateForegroundServiceInjector.injectNotifier(instance, eventStoreProvider.get());
		StateForegroundServiceInjector.injectStateStore(instance,
				notificationSinkProvider.get());
	}

	public static void injectNotifier(StateForegroundService instance,
			EventStore eventStore) {
		// The EventStore is written into the field named timeController.
		instance.timeController = eventStore;
	}

	public static void injectStateStore(StateForegroundService instance,
			NotificationSink notificationSink) {
		instance.notificationServiceManager = notificationSink;
	}

	private final Provider<EventStore> eventStoreProvider;

	private final Provider<NotificationSink> notificationSinkProvider;

	public StateForegroundServiceInjector(Provider<EventStore> eventStoreProvider,
      Provider<NotificationSink> notificationSinkProvider) {
	  this.eventStoreProvider = eventStoreProvider;
	  this.notificationSinkProvider = notificationSinkProvider;
	}
}
