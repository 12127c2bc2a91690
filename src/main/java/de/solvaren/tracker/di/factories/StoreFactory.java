package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.serialization.EventSerializer;

import e.d.c_2;
import e.d.f_2;

/**
 * Supplies the EventSerializer returned by AppModule.provideJsonSerializer; every get() calls the
 * module again.
 */
public final class StoreFactory implements c_2<EventSerializer> {
  private final AppModule module;

  public StoreFactory(AppModule module) {
    this.module = module;
  }

  public static StoreFactory create(AppModule module) {
    return new StoreFactory(module);
  }

  public static EventSerializer provideStore(AppModule instance) {
    return f_2.d(instance.provideJsonSerializer());
  }

  @Override
  public EventSerializer get() {
    return provideStore(module);
  }
}
