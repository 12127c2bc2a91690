/*
 * Creates an EventRepository from the database provider, the event serializer and a Messenger.
 * get() resolves the three providers in that order and passes them to newInstance, which calls the
 * repository constructor; no instance is reused between calls.
 */
package de.solvaren.tracker.persistence.factory;

import de.solvaren.tracker.core.data.messaging.Messenger;
import de.solvaren.tracker.serialization.EventSerializer;
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDaoFactory implements Factory<EventRepository> {
  /**
   * Outer Provider for the DatabaseProvider dependency; its get() result becomes the repository's
   * first argument.
   */
  private final Provider<DatabaseProvider> databaseProvider;

  private final Provider<EventSerializer> eventSerializerProvider;

  /**
   * Supplies the Messenger, which is read last and passed as the third argument.
   */
  private final Provider<Messenger> messengerProvider;

  public EventDaoFactory(
      Provider<DatabaseProvider> databaseProvider,
      Provider<EventSerializer> eventSerializerProvider,
      Provider<Messenger> messengerProvider) {
    this.databaseProvider = databaseProvider;
    this.eventSerializerProvider = eventSerializerProvider;
    this.messengerProvider = messengerProvider;
  }

  public static EventRepository newInstance(
      DatabaseProvider databaseProvider,
      EventSerializer eventSerializer,
      Messenger messenger) {
    return new EventRepository(databaseProvider, eventSerializer, messenger);
  }

  public static EventDaoFactory create(
      Provider<DatabaseProvider> databaseProvider,
      Provider<EventSerializer> eventSerializerProvider,
      Provider<Messenger> messengerProvider) {
    return new EventDaoFactory(databaseProvider, eventSerializerProvider, messengerProvider);
  }

  @Override
  public EventRepository get() {
    // If any provider throws, construction stops before the repository constructor runs.
    return newInstance(
        databaseProvider.get(), eventSerializerProvider.get(), messengerProvider.get());
  }
}
