/*
 * Instances come from get(), which reads each provider and then calls the Tracker constructor
 * through newInstance; create and the public constructor differ only in call style.
 */
package de.solvaren.tracker.injection.system;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.storage.ConfigStore;
import de.solvaren.tracker.storage.FileStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies a Tracker from a BatteryMonitor, FileStore and ConfigStore, passed in that
 * order. The Provider types fix what each argument holds, whatever the fields are called.
 */
public final class CompositeFactory implements Factory<Tracker> {
  /**
   * Holds the BatteryMonitor source, which is read first in get().
   */
  private final Provider<BatteryMonitor> settingsProvider;

  private final Provider<FileStore> notificationSinkProvider;

  /**
   * Holds the ConfigStore source, whose value becomes the third Tracker constructor argument.
   */
  private final Provider<ConfigStore> locationServiceManagerProvider;

  public CompositeFactory(
      Provider<BatteryMonitor> settingsProvider,
      Provider<FileStore> notificationSinkProvider,
      Provider<ConfigStore> locationServiceManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.notificationSinkProvider = notificationSinkProvider;
    this.locationServiceManagerProvider = locationServiceManagerProvider;
  }

  public static Tracker newInstance(
      BatteryMonitor settings,
      FileStore notificationSink,
      ConfigStore locationServiceManager) {
    // The arguments keep the order BatteryMonitor, FileStore, ConfigStore. Because each provider
    // is typed, swapping them at the create call would not compile.
    return new Tracker(settings, notificationSink, locationServiceManager);
  }

  public static CompositeFactory create(
      Provider<BatteryMonitor> settingsProvider,
      Provider<FileStore> notificationSinkProvider,
      Provider<ConfigStore> locationServiceManagerProvider) {
    return new CompositeFactory(settingsProvider, notificationSinkProvider, locationServiceManagerProvider);
  }

  @Override
  public Tracker get() {
    // A new Tracker is returned on every call; nothing here keeps a previous one.
    return newInstance(settingsProvider.get(), notificationSinkProvider.get(), locationServiceManagerProvider.get());
  }
}
