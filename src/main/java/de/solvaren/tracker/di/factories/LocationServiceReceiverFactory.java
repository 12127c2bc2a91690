/*
 * Supplies a LocationServiceReceiver from LocationModule.provideLocationServiceReceiver, which
 * takes no inputs. get() forwards to the static provideLocationServiceReceiver.
 */
package de.solvaren.tracker.di.factories;

import de.solvaren.tracker.internal.receivers.LocationServiceReceiver;

public final class LocationServiceReceiverFactory implements dagger.internal.Factory<LocationServiceReceiver> {
  private final LocationModule module;

  public LocationServiceReceiverFactory(LocationModule module) {
    this.module = module;
  }

  @Override
  public LocationServiceReceiver get() {
    return provideLocationServiceReceiver(module);
  }

  public static LocationServiceReceiverFactory create(LocationModule module) {
    return new LocationServiceReceiverFactory(module);
  }

  public static LocationServiceReceiver provideLocationServiceReceiver(LocationModule instance) {
    // Every call reaches the module again. A null receiver is rejected with a NullPointerException
    // instead of being returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocationServiceReceiver());
  }
}
