/*
 * Fills seven fields of an EventBatchTransmitterWorker: the event store, messenger, event logger,
 * client session, batch uploader, database provider and Application. injectMembers asks each
 * provider once, in the order the constructor received them, and passes each result to a static
 * setter that assigns the matching field. The setters take plain values, so a caller already
 * holding the objects can fill a worker without providers. Because the setters write fields
 * directly, those fields must be non-private within this package.
 */
package de.solvaren.tracker.internal.work;

import android.app.Application;

import dagger.MembersInjector;

import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.core.data.events.EventStore;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.injection.system.ClientSession;
import de.solvaren.tracker.internal.network.EventBatchUploader;
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider;

import javax.inject.Provider;

public final class EventBatchTransmitterWorkerInjector implements MembersInjector<EventBatchTransmitterWorker> {
	private final Provider<EventStore> settingsProvider;

	private final Provider<Messenger> configProvider;

	private final Provider<EventLogger> clockProvider;

	/**
	 * Holds a ClientSession; it is written to the worker's clientSession field by injectUploader.
	 */
	private final Provider<ClientSession> uploaderProvider;

	/**
	 * Holds the EventBatchUploader; it is written to the eventBatchUploader field by
	 * injectNetworkClient.
	 */
	private final Provider<EventBatchUploader> networkClientProvider;

	private final Provider<DatabaseProvider> databaseProvider;

	private final Provider<Application> applicationProvider;

	public EventBatchTransmitterWorkerInjector(Provider<EventStore> settingsProvider,
			Provider<Messenger> configProvider, Provider<EventLogger> clockProvider,
			Provider<ClientSession> uploaderProvider,
			Provider<EventBatchUploader> networkClientProvider,
			Provider<DatabaseProvider> databaseProvider,
			Provider<Application> applicationProvider) {
		this.settingsProvider = settingsProvider;
		this.configProvider = configProvider;
		this.clockProvider = clockProvider;
		this.uploaderProvider = uploaderProvider;
		this.networkClientProvider = networkClientProvider;
		this.databaseProvider = databaseProvider;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public void injectMembers(EventBatchTransmitterWorker instance) {
		// Setter names follow the provider names, not the fields: injectSettings writes
		// eventStore, injectConfig writes messenger and injectClock writes eventLogger.
		EventBatchTransmitterWorkerInjector.injectSettings(instance, settingsProvider.get());
		EventBatchTransmitterWorkerInjector.injectConfig(instance, configProvider.get());
		EventBatchTransmitterWorkerInjector.injectClock(instance, clockProvider.get());
		EventBatchTransmitterWorkerInjector.injectUploader(instance, uploaderProvider.get());
		EventBatchTransmitterWorkerInjector.injectNetworkClient(instance, networkClientProvider.get());
		// The value passed here is a resolved DatabaseProvider object, not a javax Provider; the
		// worker keeps that object in its databaseProvider field.
		EventBatchTransmitterWorkerInjector.injectDatabase(instance, databaseProvider.get());
		EventBatchTransmitterWorkerInjector.injectApplication(instance, applicationProvider.get());
	}

	public static void injectSettings(EventBatchTransmitterWorker instance,
			EventStore eventStore) {
		instance.eventStore = eventStore;
	}

	public static void injectConfig(EventBatchTransmitterWorker instance, Messenger messenger) {
		instance.messenger = messenger;
	}

	public static void injectClock(EventBatchTransmitterWorker instance, EventLogger eventLogger) {
		instance.eventLogger = eventLogger;
	}

	/**
	 * Receives the ClientSession, not the batch uploader; the uploader goes through
	 * injectNetworkClient.
	 */
	public static void injectUploader(EventBatchTransmitterWorker instance,
			ClientSession clientSession) {
		instance.clientSession = clientSession;
	}

	public static void injectNetworkClient(EventBatchTransmitterWorker instance,
			EventBatchUploader eventBatchUploader) {
		instance.eventBatchUploader = eventBatchUploader;
	}

	public static void injectDatabase(EventBatchTransmitterWorker instance,
			DatabaseProvider databaseProvider) {
		instance.databaseProvider = databaseProvider;
	}

	public static void injectApplication(EventBatchTransmitterWorker instance,
			Application application) {
		instance.application = application;
	}
}
