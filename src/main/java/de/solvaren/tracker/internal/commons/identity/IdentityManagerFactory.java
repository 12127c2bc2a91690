/*
 * Dagger factory that builds an Identifier from four dependencies: an EventSerializer, an
 * IdProvider, a DeviceIdentity and a BatteryMonitor. create stores the four providers, get
 * resolves each one on every call, and newInstance passes them to the Identifier constructor in
 * the same order.
 */
package de.solvaren.tracker.internal.commons.identity;

import de.solvaren.tracker.serialization.EventSerializer;
import de.solvaren.tracker.core.data.monitor.BatteryMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityManagerFactory implements Factory<Identifier> {
  private final Provider<EventSerializer> eventSerializerProvider;

  private final Provider<IdProvider> idProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  private final Provider<BatteryMonitor> batteryMonitorProvider;

  public IdentityManagerFactory(Provider<EventSerializer> eventSerializerProvider,
      Provider<IdProvider> idProvider, Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<BatteryMonitor> batteryMonitorProvider) {
    this.eventSerializerProvider = eventSerializerProvider;
    this.idProvider = idProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.batteryMonitorProvider = batteryMonitorProvider;
  }

  @Override
  public Identifier get() {
    // Providers are resolved left to right, so an exception from an earlier one stops the later
    // ones from being asked. No instance is kept between calls.
    return newInstance(eventSerializerProvider.get(), idProvider.get(), deviceIdentityProvider.get(), batteryMonitorProvider.get());
  }

  public static IdentityManagerFactory create(Provider<EventSerializer> eventSerializerProvider,
      Provider<IdProvider> idProvider, Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<BatteryMonitor> batteryMonitorProvider) {
    return new IdentityManagerFactory(eventSerializerProvider, idProvider, deviceIdentityProvider, batteryMonitorProvider);
  }

  /**
   * Static entry point for callers that already hold the four objects; the parameter order matches
   * the Identifier constructor.
   */
  public static Identifier newInstance(EventSerializer eventSerializer, IdProvider idProvider,
      DeviceIdentity deviceIdentity, BatteryMonitor batteryMonitor) {
    return new Identifier(eventSerializer, idProvider, deviceIdentity, batteryMonitor);
  }
}
