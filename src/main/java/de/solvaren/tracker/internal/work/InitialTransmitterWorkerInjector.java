/*
 * Fills three fields of an InitialTransmitterWorker: eventStore, messenger and eventBatchUploader.
 * injectMembers draws each value from its provider and routes it through a static setter that
 * assigns the field. The setters also work alone with values already built. Compared with the
 * batch worker's injector it needs no logger, session, database or Application.
 */
package de.solvaren.tracker.internal.work;

import dagger.MembersInjector;

import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.internal.network.EventBatchUploader;

import javax.inject.Provider;

public final class InitialTransmitterWorkerInjector implements MembersInjector<InitialTransmitterWorker> {
	@Override
	public void injectMembers(InitialTransmitterWorker instance) {
		InitialTransmitterWorkerInjector.injectSettings(instance, settingsProvider.get());
		InitialTransmitterWorkerInjector.injectConfig(instance, configProvider.get());
		// Each provider is called once per injectMembers call, and nothing is kept between calls.
		InitialTransmitterWorkerInjector.injectNetworkClient(instance, networkClientProvider.get());
	}

	/**
	 * Named for settings, but writes the EventStore into the eventStore field.
	 */
	public static void injectSettings(InitialTransmitterWorker instance, EventStore eventStore) {
		instance.eventStore = eventStore;
	}

	public static void injectConfig(InitialTransmitterWorker instance, Messenger messenger) {
		instance.messenger = messenger;
	}

	public static void injectNetworkClient(InitialTransmitterWorker instance,
			EventBatchUploader eventBatchUploader) {
		instance.eventBatchUploader = eventBatchUploader;
	}

	private final Provider<EventStore> settingsProvider;

	private final Provider<Messenger> configProvider;

	private final Provider<EventBatchUploader> networkClientProvider;

	/**
	 * Stores the three providers without calling them.
	 */
	public InitialTransmitterWorkerInjector(Provider<EventStore> settingsProvider,
      Provider<Messenger> configProvider, Provider<EventBatchUploader> networkClientProvider) {
	  this.settingsProvider = settingsProvider;
	  this.configProvider = configProvider;
	  this.networkClientProvider = networkClientProvider;
	}
}
