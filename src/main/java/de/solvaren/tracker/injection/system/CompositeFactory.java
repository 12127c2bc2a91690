package de.solvaren.tracker.injection.system;

import de.solvaren.tracker.core.common.battery.BatteryMonitor;
import de.solvaren.tracker.core.tracking.SessionStore;
import de.solvaren.tracker.core.tracking.TrackerSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies a Tracker from a BatteryMonitor, TrackerSettings and SessionStore, passed in that
 * order. The Provider types fix what each argument holds, whatever the fields are called.
 */
public final class CompositeFactory implements Factory<Tracker> {
  private final Provider<BatteryMonitor> settingsProvider;

  private final Provider<TrackerSettings> notificationSinkProvider;

  private final Provider<SessionStore> locationServiceManagerProvider;

  public CompositeFactory(
      Provider<BatteryMonitor> settingsProvider,
      Provider<TrackerSettings> notificationSinkProvider,
      Provider<SessionStore> locationServiceManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.notificationSinkProvider = notificationSinkProvider;
    this.locationServiceManagerProvider = locationServiceManagerProvider;
  }

  /**
   * Tracker receives these arguments by position. Because the three types differ, the compiler
   * rejects a swapped order.
   */
  public static Tracker newInstance(
      BatteryMonitor settings,
      TrackerSettings notificationSink,
      SessionStore locationServiceManager) {
    return new Tracker(settings, notificationSink, locationServiceManager);
  }

  public static CompositeFactory create(
      Provider<BatteryMonitor> settingsProvider,
      Provider<TrackerSettings> notificationSinkProvider,
      Provider<SessionStore> locationServiceManagerProvider) {
    return new CompositeFactory(settingsProvider, notificationSinkProvider, locationServiceManagerProvider);
  }

  @Override
  public Tracker get() {
    return newInstance(settingsProvider.get(), notificationSinkProvider.get(), locationServiceManagerProvider.get());
  }
}
