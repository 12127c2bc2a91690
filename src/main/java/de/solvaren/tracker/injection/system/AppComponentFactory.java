/*
 * Constructs an AppComponent from an Application and a TimeSource. Unlike the module-backed
 * factories, it calls the constructor directly, so no null check is applied to the result.
 */
package de.solvaren.tracker.injection.system;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppComponentFactory implements Factory<AppComponent> {
  private final Provider<Application> baseContextProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public AppComponentFactory(
      Provider<Application> baseContextProvider,
      Provider<TimeSource> timeSourceProvider) {
    this.baseContextProvider = baseContextProvider;
    this.timeSourceProvider = timeSourceProvider;
  }

  public static AppComponent newInstance(Application application, TimeSource timeSource) {
    return new AppComponent(application, timeSource);
  }

  public static AppComponentFactory create(
      Provider<Application> baseContextProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new AppComponentFactory(baseContextProvider, timeSourceProvider);
  }

  @Override
  public AppComponent get() {
    // Nothing is cached: every get() reads both providers again and creates a separate
    // AppComponent.
    return newInstance(baseContextProvider.get(), timeSourceProvider.get());
  }
}
