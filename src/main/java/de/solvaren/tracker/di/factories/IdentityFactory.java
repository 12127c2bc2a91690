/*
 * Builds the IdProvider by handing an Application, PackageManager, BatteryMonitor and
 * DeviceIdentity to AppModule.provideDeviceIdentity. The four providers are stored at construction
 * and read again on every get(), so each call pulls the current instances in that fixed order
 * before the module runs. provideIdentity is the static path for callers that already hold the
 * four values.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.content.pm.PackageManager;

import de.solvaren.tracker.core.data.monitor.BatteryMonitor;
import de.solvaren.tracker.internal.commons.identity.DeviceIdentity;
import de.solvaren.tracker.internal.commons.identity.IdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IdentityFactory implements Factory<IdProvider> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<PackageManager> packageProvider;

  /**
   * Supplies the BatteryMonitor that is passed as the module's third argument.
   */
  private final Provider<BatteryMonitor> batteryConfigProvider;

  private final Provider<DeviceIdentity> appIdentityProvider;

  public IdentityFactory(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<PackageManager> packageProvider,
      Provider<BatteryMonitor> batteryConfigProvider,
      Provider<DeviceIdentity> appIdentityProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.packageProvider = packageProvider;
    this.batteryConfigProvider = batteryConfigProvider;
    this.appIdentityProvider = appIdentityProvider;
  }

  public static IdentityFactory create(
      AppModule module,
      Provider<Application> applicationProvider,
      Provider<PackageManager> packageProvider,
      Provider<BatteryMonitor> batteryConfigProvider,
      Provider<DeviceIdentity> appIdentityProvider) {
    return new IdentityFactory(
        module,
        applicationProvider,
        packageProvider,
        batteryConfigProvider,
        appIdentityProvider);
  }

  public static IdProvider provideIdentity(
      AppModule instance,
      Application application,
      PackageManager packageManager,
      BatteryMonitor batteryConfig,
      DeviceIdentity appIdentitySystem) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null IdProvider.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceIdentity(application, packageManager, batteryConfig, appIdentitySystem));
  }

  @Override
  public IdProvider get() {
    // Each provider's get() runs in argument order; if any of them throws, the module method is
    // never called.
    return provideIdentity(
        module,
        applicationProvider.get(),
        packageProvider.get(),
        batteryConfigProvider.get(),
        appIdentityProvider.get());
  }
}
