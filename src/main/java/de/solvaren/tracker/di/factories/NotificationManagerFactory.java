/*
 * Supplies a NotificationManager by passing the Application to
 * SystemServicesModule.provideNotificationManager. get() resolves the Application provider when it
 * is called and forwards to the static method, keeping no manager between calls.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;
import android.app.NotificationManager;

import javax.inject.Provider;

public final class NotificationManagerFactory implements dagger.internal.Factory<NotificationManager> {
  private final SystemServicesModule module;

  private final Provider<Application> applicationProvider;

  public NotificationManagerFactory(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(module, applicationProvider.get());
  }

  public static NotificationManager provideNotificationManager(SystemServicesModule instance,
      Application context) {
    // checkNotNullFromProvides makes a null return from the module fail here with a
    // NullPointerException, not later in a consumer.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(context));
  }

  public static NotificationManagerFactory create(SystemServicesModule module,
      Provider<Application> applicationProvider) {
    return new NotificationManagerFactory(module, applicationProvider);
  }
}
