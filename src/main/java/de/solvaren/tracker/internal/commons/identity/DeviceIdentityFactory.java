/*
 * Dagger factory that builds a DeviceIdentity from a BatteryMonitor. create wraps the provider,
 * get pulls a monitor from it on each call and hands it to newInstance, which calls the
 * DeviceIdentity constructor.
 */
package de.solvaren.tracker.internal.commons.identity;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdentityFactory implements Factory<DeviceIdentity> {
  private final Provider<BatteryMonitor> batteryMonitorProvider;

  public DeviceIdentityFactory(Provider<BatteryMonitor> batteryMonitorProvider) {
    this.batteryMonitorProvider = batteryMonitorProvider;
  }

  @Override
  public DeviceIdentity get() {
    // The provider is asked anew on every call and nothing is cached here, so whether monitors are
    // shared depends on the provider's scope.
    return newInstance(batteryMonitorProvider.get());
  }

  public static DeviceIdentityFactory create(Provider<BatteryMonitor> batteryMonitorProvider) {
    return new DeviceIdentityFactory(batteryMonitorProvider);
  }

  public static DeviceIdentity newInstance(BatteryMonitor batteryMonitor) {
    return new DeviceIdentity(batteryMonitor);
  }
}
