/*
 * Dagger factory that builds a BatteryEventFactory from the BatterySettingsManager its one
 * provider returns; create only stores that provider.
 */
package de.solvaren.tracker.battery;

import de.solvaren.tracker.injection.system.BatterySettingsManager;

import javax.inject.Provider;

public final class SyncStoreFactory implements dagger.internal.Factory<BatteryEventFactory> {
  private final Provider<BatterySettingsManager> storage;

  public SyncStoreFactory(Provider<BatterySettingsManager> storage) {
    this.storage = storage;
  }

  @Override
  public BatteryEventFactory get() {
    // The provider is called on every get(), so each call returns a separate BatteryEventFactory.
    return newInstance(storage.get());
  }

  public static BatteryEventFactory newInstance(BatterySettingsManager storage) {
    return new BatteryEventFactory(storage);
  }

  public static SyncStoreFactory create(Provider<BatterySettingsManager> storageProvider) {
    return new SyncStoreFactory(storageProvider);
  }

}
