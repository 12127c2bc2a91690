/*
 * Supplies a LocationServiceReceiver with its LocationServiceManager and TrackingStateMachine
 * through two static setters that assign the receiver's fields directly.
 */
package de.solvaren.tracker.internal.receivers;

import de.solvaren.tracker.control.TrackingStateMachine;
import de.solvaren.tracker.injection.system.LocationServiceManager;

import dagger.MembersInjector;

public final class LocationServiceReceiverMembersInjector implements MembersInjector<LocationServiceReceiver> {
  public LocationServiceReceiverMembersInjector() {
  }

  /**
   * Despite the parameter name, this fills the locationServiceManager field.
   */
  public static void injectTracker(LocationServiceReceiver instance,
      LocationServiceManager tracker) {
    instance.locationServiceManager = tracker;
  }

  /**
   * Independent of injectTracker; the two setters may be called in either order.
   */
  public static void injectSettings(LocationServiceReceiver instance,
      TrackingStateMachine trackingStateMachine) {
    instance.trackingStateMachine = trackingStateMachine;
  }

  /** No providers are held here; the component calls the static methods. */
  @Override
  public void injectMembers(LocationServiceReceiver instance) { throw new UnsupportedOperationException(); }
}
