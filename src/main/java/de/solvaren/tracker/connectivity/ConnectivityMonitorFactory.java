/*
 * Dagger factory for ConnectivityMonitor that holds five providers, resolves all of them in get()
 * and passes the results to newInstance, which calls the ConnectivityMonitor constructor. Neither
 * the constructor nor create calls a provider, so building the factory resolves nothing.
 */
package de.solvaren.tracker.connectivity;

import android.net.ConnectivityManager;

import de.solvaren.tracker.core.bus.EventBus;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.context.ContextProvider;
import de.solvaren.tracker.persistence.factory.EventRepository;

import javax.inject.Provider;

public final class ConnectivityMonitorFactory implements dagger.internal.Factory<ConnectivityMonitor> {

  private final Provider<EventRepository> database;
  private final Provider<ConnectivityManager> connectivityManager;
  /**
   * preferences supplies the EventBus and clock the ContextProvider; values reach the constructor
   * by position, following this field order.
   */
  private final Provider<EventBus> preferences;
  private final Provider<BatteryMonitor> batteryMonitor;
  private final Provider<ContextProvider> clock;

  public ConnectivityMonitorFactory(Provider<EventRepository> database,
      Provider<ConnectivityManager> connectivityManager, Provider<EventBus> preferences,
      Provider<BatteryMonitor> batteryMonitor, Provider<ContextProvider> clock) {
    this.database = database;
    this.connectivityManager = connectivityManager;
    this.preferences = preferences;
    this.batteryMonitor = batteryMonitor;
    this.clock = clock;
  }

  @Override
  public ConnectivityMonitor get() {
    // Java evaluates arguments left to right, so the providers are called in field order, once per
    // get(), and each call yields a new monitor.
    return newInstance(database.get(), connectivityManager.get(), preferences.get(), batteryMonitor
        .get(), clock.get());
  }

  public static ConnectivityMonitor newInstance(EventRepository database,
      ConnectivityManager connectivityManager, EventBus preferences, BatteryMonitor batteryMonitor,
      ContextProvider clock) {
    // Values are forwarded unchanged and unchecked, so the argument order must match the
    // ConnectivityMonitor constructor.
    return new ConnectivityMonitor(database, connectivityManager, preferences,
        batteryMonitor, clock);
  }

  public static ConnectivityMonitorFactory create(Provider<EventRepository> database,
      Provider<ConnectivityManager> connectivityManager, Provider<EventBus> preferences,
      Provider<BatteryMonitor> batteryMonitor, Provider<ContextProvider> clock) {
    return new ConnectivityMonitorFactory(database, connectivityManager, preferences,
        batteryMonitor, clock);
  }
}
