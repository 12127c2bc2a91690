/*
 * Builds a NotificationSink around the platform NotificationManager and a TimeSource, reading both
 * providers on each get() and creating a new sink every time.
 */
package de.solvaren.tracker.injection.system;

import android.app.NotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationFactory implements Factory<NotificationSink> {
  private final Provider<NotificationManager> notificationManagerProvider;

  /**
   * Supplies the TimeSource passed as the sink's second constructor argument.
   */
  private final Provider<TimeSource> timeSourceProvider;

  public NotificationFactory(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<TimeSource> timeSourceProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  public static NotificationSink newInstance(
      NotificationManager notificationManager, TimeSource timeSource) {
    // No null check happens here; whatever the providers return goes straight to the
    // NotificationSink constructor.
    return new NotificationSink(notificationManager, timeSource);
  }

  public static NotificationFactory create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new NotificationFactory(notificationManagerProvider, timeSourceProvider);
  }

  @Override
  public NotificationSink get() {
    return newInstance(notificationManagerProvider.get(), timeSourceProvider.get());
  }
}
