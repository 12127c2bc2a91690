/*
 * Builds ForegroundServiceStarter objects for Dagger. get draws an Application and a
 * ForegroundServiceBinding from the two providers and passes them to newStateManager, which calls
 * the constructor. create only wraps the providers. The factory caches nothing, so each get yields
 * a new starter.
 */
package de.solvaren.tracker.internal.services.state;

import android.app.Application;

import dagger.internal.Factory;

import de.solvaren.tracker.foreground.ForegroundServiceBinding;

import javax.inject.Provider;

public final class StateManagerFactory implements Factory<ForegroundServiceStarter> {
  private final Provider<Application> applicationProvider;

  private final Provider<ForegroundServiceBinding> settingsProvider;

  public StateManagerFactory(Provider<Application> applicationProvider,
      Provider<ForegroundServiceBinding> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ForegroundServiceStarter get() {
    // Providers are read only here, so constructing the factory creates no Application or binding.
    return newStateManager(applicationProvider.get(), settingsProvider.get());
  }

  public static StateManagerFactory create(Provider<Application> applicationProvider,
      Provider<ForegroundServiceBinding> settingsProvider) {
    return new StateManagerFactory(applicationProvider, settingsProvider);
  }

  public static ForegroundServiceStarter newStateManager(Application application,
      ForegroundServiceBinding settings) {
    return new ForegroundServiceStarter(application, settings);
  }
}
