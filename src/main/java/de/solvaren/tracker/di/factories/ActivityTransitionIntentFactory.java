/*
 * Supplies the PendingIntent that PendingIntentModule.provideActivityTransitionIntent builds from
 * the Application. Each get() fetches the Application from its provider and passes it to the
 * static provideActivityPendingIntent, which fails on a null result.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.app.PendingIntent;

import javax.inject.Provider;

public final class ActivityTransitionIntentFactory implements dagger.internal.Factory<PendingIntent> {
  private final PendingIntentModule module;

  private final Provider<Application> applicationProvider;

  public ActivityTransitionIntentFactory(PendingIntentModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PendingIntent get() {
    return provideActivityPendingIntent(module, applicationProvider.get());
  }

  public static PendingIntent provideActivityPendingIntent(PendingIntentModule instance,
      Application context) {
    // If the module returns a null PendingIntent, this throws a NullPointerException here instead
    // of passing null to a consumer.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideActivityTransitionIntent(context));
  }

  public static ActivityTransitionIntentFactory create(PendingIntentModule module,
      Provider<Application> applicationProvider) {
    return new ActivityTransitionIntentFactory(module, applicationProvider);
  }
}
