/*
 * Supplies a Messenger from LocationModule.provideEventSource, which takes no inputs. get()
 * forwards to the static provideSensorDataSource.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.core.data.messaging.Messenger;

public final class SensorDataSourceFactory implements dagger.internal.Factory<Messenger> {
  private final LocationModule module;

  public SensorDataSourceFactory(LocationModule module) {
    this.module = module;
  }

  @Override
  public Messenger get() {
    return provideSensorDataSource(module);
  }

  public static SensorDataSourceFactory create(LocationModule module) {
    return new SensorDataSourceFactory(module);
  }

  public static Messenger provideSensorDataSource(LocationModule instance) {
    // If the module returns a null Messenger, this fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideEventSource());
  }
}
