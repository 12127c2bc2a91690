/*
 * Supplies a DatabaseProvider by giving the Application, a Room builder for Database and a Tracker
 * to AppModule.provideDatabaseManager. get() pulls the three providers in argument order and hands
 * the values to the static provideDatabase, which fails on a null result. Nothing is cached here,
 * so every get() resolves all three inputs and calls the module again.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import androidx.room.RoomDatabase;

import de.solvaren.tracker.injection.system.Tracker;
import de.solvaren.tracker.internal.persistence.database.Database;
import de.solvaren.tracker.internal.persistence.database.DatabaseProvider;

import javax.inject.Provider;

public final class DatabaseFactory implements dagger.internal.Factory<DatabaseProvider> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<RoomDatabase.Builder<Database>> builderProvider;

  /**
   * Supplies the Tracker passed as the manager argument of provideDatabaseManager.
   */
  private final Provider<Tracker> managerProvider;

  public DatabaseFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<RoomDatabase.Builder<Database>> builderProvider,
      Provider<Tracker> managerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.builderProvider = builderProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public DatabaseProvider get() {
    // All three inputs are resolved before the module is called, so a failure in any of them stops
    // the call before a database manager is created.
    return provideDatabase(module, applicationProvider.get(), builderProvider.get(), managerProvider.get());
  }

  public static DatabaseFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<RoomDatabase.Builder<Database>> builderProvider,
      Provider<Tracker> managerProvider) {
    return new DatabaseFactory(module, applicationProvider, builderProvider, managerProvider);
  }

  public static DatabaseProvider provideDatabase(AppModule instance, Application context,
      RoomDatabase.Builder<Database> builder, Tracker manager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDatabaseManager(context, builder, manager));
  }
}
