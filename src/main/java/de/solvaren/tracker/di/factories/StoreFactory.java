/*
 * Exposes the module's JSON serializer as the EventSerializer dependency, with the same null check
 * on every path.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.serialization.EventSerializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreFactory implements Factory<EventSerializer> {
  private final AppModule module;

  public StoreFactory(AppModule module) {
    this.module = module;
  }

  public static StoreFactory create(AppModule module) {
    return new StoreFactory(module);
  }

  public static EventSerializer provideStore(AppModule instance) {
    // A null return from provideJsonSerializer raises a NullPointerException here rather than
    // reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideJsonSerializer());
  }

  @Override
  public EventSerializer get() {
    return provideStore(module);
  }
}
