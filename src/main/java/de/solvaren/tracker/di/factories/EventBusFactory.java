package de.solvaren.tracker.di.factories;

import e.d.c_2;
import e.d.f_2;

/**
 * Holds no state besides the module, so every get() asks the module again for the bus.
 */
public final class EventBusFactory implements c_2<org.greenrobot.eventbus.c_2> {
  private final AppModule module;

  public EventBusFactory(AppModule module) {
    this.module = module;
  }

  public static EventBusFactory create(AppModule module) {
    return new EventBusFactory(module);
  }

  public static org.greenrobot.eventbus.c_2 provideEventBus(AppModule instance) {
    return f_2.d(instance.provideEventBus());
  }

  @Override
  public org.greenrobot.eventbus.c_2 get() {
    return provideEventBus(module);
  }
}
