/*
 * Supplies a FileStore from AppModule.provideFileStore, given the Application. get() resolves the
 * Application provider and forwards to the static provideRepository. No FileStore is held here, so
 * each call reaches the module again.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import de.solvaren.tracker.storage.FileStore;

import javax.inject.Provider;

public final class GeofenceRepositoryFactory implements dagger.internal.Factory<FileStore> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public GeofenceRepositoryFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FileStore get() {
    return provideRepository(module, applicationProvider.get());
  }

  public static FileStore provideRepository(AppModule instance, Application context) {
    // If the module returns a null FileStore, this rejects it with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideFileStore(context));
  }

  public static GeofenceRepositoryFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new GeofenceRepositoryFactory(module, applicationProvider);
  }
}
