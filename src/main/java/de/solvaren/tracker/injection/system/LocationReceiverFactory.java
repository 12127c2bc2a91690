/*
 * Assembles a LocationReceiverController from the Application, a TimeSource and a
 * LocationServiceReceiver. The three providers are captured by create or by the constructor. get()
 * then reads them in that order and hands the values to newInstance, which runs the controller's
 * constructor. Nothing is cached, so each get() call produces another controller.
 */
package de.solvaren.tracker.injection.system;

import android.app.Application;

import de.solvaren.tracker.internal.receivers.LocationServiceReceiver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationReceiverFactory implements Factory<LocationReceiverController> {
  private final Provider<Application> applicationProvider;

  private final Provider<TimeSource> timeSourceProvider;

  /**
   * Source of the receiver instance that the controller gets as its third argument.
   */
  private final Provider<LocationServiceReceiver> locationServiceReceiverProvider;

  public LocationReceiverFactory(
      Provider<Application> applicationProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<LocationServiceReceiver> locationServiceReceiverProvider) {
    this.applicationProvider = applicationProvider;
    this.timeSourceProvider = timeSourceProvider;
    this.locationServiceReceiverProvider = locationServiceReceiverProvider;
  }

  public static LocationReceiverController newInstance(
      Application application,
      TimeSource timeSource,
      LocationServiceReceiver locationServiceReceiver) {
    return new LocationReceiverController(application, timeSource, locationServiceReceiver);
  }

  public static LocationReceiverFactory create(
      Provider<Application> applicationProvider,
      Provider<TimeSource> timeSourceProvider,
      Provider<LocationServiceReceiver> locationServiceReceiverProvider) {
    return new LocationReceiverFactory(
        applicationProvider, timeSourceProvider, locationServiceReceiverProvider);
  }

  @Override
  public LocationReceiverController get() {
    // A fresh controller results from each call, even when the providers return the same objects.
    return newInstance(
        applicationProvider.get(), timeSourceProvider.get(), locationServiceReceiverProvider.get());
  }
}
