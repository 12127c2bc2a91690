/*
 * Supplies the PendingIntent that PendingIntentModule.provideGeofenceIntent builds from the
 * Application. Each get() reads the Application and passes it to the static
 * provideGeofencePendingIntent.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.app.PendingIntent;

import javax.inject.Provider;

public final class GeofencePendingIntentFactory implements dagger.internal.Factory<PendingIntent> {
  private final PendingIntentModule module;

  private final Provider<Application> applicationProvider;

  public GeofencePendingIntentFactory(PendingIntentModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PendingIntent get() {
    return provideGeofencePendingIntent(module, applicationProvider.get());
  }

  public static PendingIntent provideGeofencePendingIntent(PendingIntentModule instance,
      Application context) {
    // Calls the module again every time. A null return becomes a NullPointerException instead of a
    // null PendingIntent given to the consumer.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideGeofenceIntent(context));
  }

  public static GeofencePendingIntentFactory create(PendingIntentModule module,
      Provider<Application> applicationProvider) {
    return new GeofencePendingIntentFactory(module, applicationProvider);
  }
}
