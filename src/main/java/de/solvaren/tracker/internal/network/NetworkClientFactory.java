/*
 * Dagger factory that builds an EventBatchUploader from ten collaborators: the TrackerApi,
 * EventRepository, EventSerializer, ClientSession, Compressor, Identifier, DeviceIdentity,
 * EventBus, Messenger and EventLogger. The constructor or create stores one provider per
 * collaborator, get resolves all ten on every call, and newInstance forwards them to the
 * uploader's constructor. The factory holds no state beyond the providers, so whether two
 * uploaders share collaborators depends on how each provider is scoped.
 */
package de.solvaren.tracker.internal.network;

import de.solvaren.tracker.engine.common.Compressor;
import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.factory.EventLogger;
import de.solvaren.tracker.injection.system.ClientSession;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity;
import de.solvaren.tracker.internal.commons.identity.Identifier;
import de.solvaren.tracker.persistence.factory.EventRepository;
import de.solvaren.tracker.serialization.EventSerializer;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory so that get can be called whenever an EventBatchUploader is needed.
 */
public final class NetworkClientFactory implements Factory<EventBatchUploader> {
  private final Provider<TrackerApi> trackerApiProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<EventSerializer> eventSerializerProvider;

  private final Provider<ClientSession> clientSessionProvider;

  private final Provider<Compressor> compressorProvider;

  private final Provider<Identifier> identifierProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<Messenger> messengerProvider;

  private final Provider<EventLogger> eventLoggerProvider;

  /**
   * The parameter order is the same as in create and newInstance. Providers are stored as given,
   * with no null checks.
   */
  public NetworkClientFactory(Provider<TrackerApi> trackerApiProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<EventSerializer> eventSerializerProvider,
      Provider<ClientSession> clientSessionProvider, Provider<Compressor> compressorProvider,
      Provider<Identifier> identifierProvider, Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<EventBus> eventBusProvider, Provider<Messenger> messengerProvider,
      Provider<EventLogger> eventLoggerProvider) {
    this.trackerApiProvider = trackerApiProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.eventSerializerProvider = eventSerializerProvider;
    this.clientSessionProvider = clientSessionProvider;
    this.compressorProvider = compressorProvider;
    this.identifierProvider = identifierProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.eventBusProvider = eventBusProvider;
    this.messengerProvider = messengerProvider;
    this.eventLoggerProvider = eventLoggerProvider;
  }

  @Override
  public EventBatchUploader get() {
    // Each provider is asked in argument order on every call and nothing is cached here. An
    // exception from any provider ends the call before the uploader is built.
    return newInstance(trackerApiProvider.get(), eventRepositoryProvider.get(), eventSerializerProvider.get(), clientSessionProvider.get(), compressorProvider.get(), identifierProvider.get(), deviceIdentityProvider.get(), eventBusProvider.get(), messengerProvider.get(), eventLoggerProvider.get());
  }

  /**
   * Static alternative to the constructor that takes the same parameter list and builds a factory
   * from the same providers.
   */
  public static NetworkClientFactory create(Provider<TrackerApi> trackerApiProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<EventSerializer> eventSerializerProvider,
      Provider<ClientSession> clientSessionProvider, Provider<Compressor> compressorProvider,
      Provider<Identifier> identifierProvider, Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<EventBus> eventBusProvider, Provider<Messenger> messengerProvider,
      Provider<EventLogger> eventLoggerProvider) {
    return new NetworkClientFactory(trackerApiProvider, eventRepositoryProvider, eventSerializerProvider, clientSessionProvider, compressorProvider, identifierProvider, deviceIdentityProvider, eventBusProvider, messengerProvider, eventLoggerProvider);
  }

  /**
   * Builds an uploader directly from resolved objects, bypassing the providers. The arguments must
   * keep the order of the EventBatchUploader constructor, because several neighbouring parameters
   * have different types and a swap would fail to compile only where those types differ.
   */
  public static EventBatchUploader newInstance(TrackerApi trackerApi,
      EventRepository eventRepository, EventSerializer eventSerializer,
      ClientSession clientSession, Compressor compressor, Identifier identifier,
      DeviceIdentity deviceIdentity, EventBus eventBus, Messenger messenger,
      EventLogger eventLogger) {
    return new EventBatchUploader(trackerApi, eventRepository, eventSerializer, clientSession, compressor, identifier, deviceIdentity, eventBus, messenger, eventLogger);
  }
}
