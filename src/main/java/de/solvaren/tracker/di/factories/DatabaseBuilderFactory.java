/*
 * Supplies the Room builder for Database that AppModule.provideRoomDatabaseBuilder makes from the
 * Application. The builder is not built here. DatabaseFactory takes a Provider of this type and
 * passes the builder on to AppModule.provideDatabaseManager.
 */
package de.solvaren.tracker.di.factories;

import android.app.Application;

import androidx.room.RoomDatabase;

import de.solvaren.tracker.internal.persistence.database.Database;

import javax.inject.Provider;

public final class DatabaseBuilderFactory implements dagger.internal.Factory<RoomDatabase.Builder<Database>> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public DatabaseBuilderFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public RoomDatabase.Builder<Database> get() {
    // Each get() asks the module for a builder again, so this class never hands the same builder
    // to two consumers.
    return provideDatabaseBuilder(module, applicationProvider.get());
  }

  public static RoomDatabase.Builder<Database> provideDatabaseBuilder(AppModule instance,
      Application context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideRoomDatabaseBuilder(context));
  }

  public static DatabaseBuilderFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new DatabaseBuilderFactory(module, applicationProvider);
  }
}
