/*
 * Fills the eventStore and messenger fields of a TrackerCheckerWorker. injectMembers takes one
 * value from each provider and passes it to a static setter that assigns the field. The setters
 * can also be called alone with values already in hand.
 */
package de.solvaren.tracker.internal.work;

import dagger.MembersInjector;

import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.events.EventStore;

import javax.inject.Provider;

public final class TrackerCheckerWorkerInjector implements MembersInjector<TrackerCheckerWorker> {
	@Override
	public void injectMembers(TrackerCheckerWorker instance) {
		TrackerCheckerWorkerInjector.injectSettings(instance, settingsProvider.get());
		TrackerCheckerWorkerInjector.injectConfig(instance, configProvider.get());
	}

	/**
	 * Named for settings, but writes the EventStore into the eventStore field.
	 */
	public static void injectSettings(TrackerCheckerWorker instance, EventStore eventStore) {
		instance.eventStore = eventStore;
	}

	public static void injectConfig(TrackerCheckerWorker instance, Messenger messenger) {
		instance.messenger = messenger;
	}

	private final Provider<EventStore> settingsProvider;

	private final Provider<Messenger> configProvider;

	/**
	 * Stores the providers; they are first called in injectMembers.
	 */
	public TrackerCheckerWorkerInjector(Provider<EventStore> settingsProvider,
      Provider<Messenger> configProvider) {
	  this.settingsProvider = settingsProvider;
	  this.configProvider = configProvider;
	}
}
