/*
 * Supplies an EventStore from LocationModule.provideTimeController, which takes no inputs. get()
 * delegates to the static provideSensorStore.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.core.data.events.EventStore;

public final class SensorStoreFactory implements dagger.internal.Factory<EventStore> {
  private final LocationModule module;

  public SensorStoreFactory(LocationModule module) {
    this.module = module;
  }

  @Override
  public EventStore get() {
    return provideSensorStore(module);
  }

  public static SensorStoreFactory create(LocationModule module) {
    return new SensorStoreFactory(module);
  }

  public static EventStore provideSensorStore(LocationModule instance) {
    // If the module returns a null EventStore, this fails with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideTimeController());
  }
}
