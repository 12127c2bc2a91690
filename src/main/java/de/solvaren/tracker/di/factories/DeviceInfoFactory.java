/*
 * Supplies a LocationConfig from SystemServicesModule.provideLocationConfig, which takes no
 * inputs. get() and the static provideDeviceInfo follow the same path.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.injection.system.LocationConfig;

public final class DeviceInfoFactory implements dagger.internal.Factory<LocationConfig> {
  private final SystemServicesModule module;

  public DeviceInfoFactory(SystemServicesModule module) {
    this.module = module;
  }

  @Override
  public LocationConfig get() {
    return provideDeviceInfo(module);
  }

  public static DeviceInfoFactory create(SystemServicesModule module) {
    return new DeviceInfoFactory(module);
  }

  public static LocationConfig provideDeviceInfo(SystemServicesModule instance) {
    // Throws NullPointerException when the module returns null instead of a LocationConfig.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocationConfig());
  }
}
