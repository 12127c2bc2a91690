/*
 * Sets the TrackingStateMachine on a BootAppUpdateReceiver by assigning the field directly; the
 * static injectSettings does all the work.
 */
package de.solvaren.tracker.internal.receivers;

import de.solvaren.tracker.control.TrackingStateMachine;

import dagger.MembersInjector;

public final class BootReceiverMembersInjector implements MembersInjector<BootAppUpdateReceiver> {
  public BootReceiverMembersInjector() {
  }

  /**
   * Writes the field directly, so the field must stay visible to this package. A null argument is
   * stored as is.
   */
  public static void injectSettings(BootAppUpdateReceiver instance,
      TrackingStateMachine trackingStateMachine) {
    instance.trackingStateMachine = trackingStateMachine;
  }

  /** No providers are held here; the component calls the static methods. */
  @Override
  public void injectMembers(BootAppUpdateReceiver instance) { throw new UnsupportedOperationException(); }
}
