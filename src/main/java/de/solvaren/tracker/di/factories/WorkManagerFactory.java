/*
 * Supplies a WorkManager from AppModule.provideWorkManager, given the Application. get() resolves
 * the Application provider when it is called and delegates to the static provideWorkManager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import androidx.work.WorkManager;

import javax.inject.Provider;

public final class WorkManagerFactory implements dagger.internal.Factory<WorkManager> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public WorkManagerFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WorkManager get() {
    return provideWorkManager(module, applicationProvider.get());
  }

  public static WorkManager provideWorkManager(AppModule instance, Application context) {
    // A null WorkManager from the module fails here with a NullPointerException rather than being
    // injected.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }

  public static WorkManagerFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new WorkManagerFactory(module, applicationProvider);
  }
}
