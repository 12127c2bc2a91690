/*
 * Static setters that each write one dependency straight into a field of a ConnectivityCallback,
 * so those fields cannot be private; each value is stored exactly as given.
 */
package de.solvaren.tracker.connectivity;

import de.solvaren.tracker.injection.system.ClientSession;
import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.events.EventStore;

public final class ConnectivityStateInjector implements dagger.MembersInjector<ConnectivityCallback> {

  public static void injectPreferences(ConnectivityCallback callback, EventBus eventBus) {
    // Stores the EventBus in the callback's eventBus field, replacing any earlier value.
    callback.eventBus = eventBus;
  }

  public static void injectEventStore(ConnectivityCallback callback, EventStore eventStore) {
    callback.eventStore = eventStore;
  }

  public static void injectConfig(ConnectivityCallback callback, ClientSession config) {
    callback.config = config;
  }

  public void injectMembers(ConnectivityCallback instance) { throw new UnsupportedOperationException(); }
}
