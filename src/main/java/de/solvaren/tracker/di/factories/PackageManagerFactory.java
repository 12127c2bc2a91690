/*
 * Supplies a PackageManager from SystemServicesModule.providePackageManager, given the
 * Application. Each get() reads the Application provider and calls the module again through the
 * static providePackageManager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.content.pm.PackageManager;

import javax.inject.Provider;

public final class PackageManagerFactory implements dagger.internal.Factory<PackageManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public PackageManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PackageManager get() {
    return providePackageManager(module, applicationProvider.get());
  }

  public static PackageManager providePackageManager(SystemServicesModule instance,
      Application context) {
    // A null PackageManager from the module is rejected with a NullPointerException rather than
    // injected.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePackageManager(context));
  }

  public static PackageManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new PackageManagerFactory(module, applicationProvider);
  }
}
