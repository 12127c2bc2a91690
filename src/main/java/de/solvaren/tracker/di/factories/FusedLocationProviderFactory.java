/*
 * Supplies a FusedLocationProviderClient from ServicesModule.provideFusedLocationClient, given the
 * Application. get() reads the Application provider when it is called and forwards to the static
 * provider method. create and the constructor build the factory in the same way.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import com.google.android.gms.location.FusedLocationProviderClient;

import javax.inject.Provider;

public final class FusedLocationProviderFactory implements dagger.internal.Factory<FusedLocationProviderClient> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public FusedLocationProviderFactory(ServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FusedLocationProviderClient get() {
    return provideFusedLocationProviderClient(module, applicationProvider.get());
  }

  public static FusedLocationProviderClient provideFusedLocationProviderClient(
      ServicesModule instance, Application context) {
    // The null check makes a missing client fail here, inside the provider, with a
    // NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideFusedLocationClient(context));
  }

  public static FusedLocationProviderFactory create(ServicesModule module,
      Provider<Application> applicationProvider) {
    return new FusedLocationProviderFactory(module, applicationProvider);
  }
}
