/*
 * Supplies a ConnectivityManager by passing the Application to
 * SystemServicesModule.provideConnectivityManager. Each get() reads the Application provider and
 * calls the module again, so this class keeps no manager of its own.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.net.ConnectivityManager;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements dagger.internal.Factory<ConnectivityManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public ConnectivityManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(module, applicationProvider.get());
  }

  public static ConnectivityManager provideConnectivityManager(SystemServicesModule instance,
      Application context) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException, so a
    // consumer never receives a null manager.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideConnectivityManager(context));
  }

  public static ConnectivityManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new ConnectivityManagerFactory(module, applicationProvider);
  }
}
