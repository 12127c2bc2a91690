/*
 * Supplies the EventBus built by AppModule.provideEventBus, either through a factory instance
 * whose get() reads the module each time or through the static call.
 */
package de.solvaren.tracker.di.factories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<org.greenrobot.eventbus.EventBus> {
  private final AppModule module;

  public EventBusFactory(AppModule module) {
    this.module = module;
  }

  public static EventBusFactory create(AppModule module) {
    return new EventBusFactory(module);
  }

  public static org.greenrobot.eventbus.EventBus provideEventBus(AppModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // bus never reaches the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
  }

  @Override
  public org.greenrobot.eventbus.EventBus get() {
    return provideEventBus(module);
  }
}
