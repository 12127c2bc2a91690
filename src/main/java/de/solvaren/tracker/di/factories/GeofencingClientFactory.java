/*
 * Supplies a GeofencingClient from ServicesModule.provideGeofencingClient, passing the Application
 * read from its provider at the time of each get().
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import com.google.android.gms.location.GeofencingClient;

import javax.inject.Provider;

public final class GeofencingClientFactory implements dagger.internal.Factory<GeofencingClient> {
  private final ServicesModule module;

  private final Provider<Application> applicationProvider;

  public GeofencingClientFactory(ServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GeofencingClient get() {
    return provideGeofencingClient(module, applicationProvider.get());
  }

  public static GeofencingClient provideGeofencingClient(ServicesModule instance, Application context) {
    // The static form calls the module directly with an Application the caller already holds. The
    // null check throws NullPointerException if the module returns no client.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideGeofencingClient(context));
  }

  public static GeofencingClientFactory create(ServicesModule module,
      Provider<Application> applicationProvider) {
    return new GeofencingClientFactory(module, applicationProvider);
  }
}
