/*
 * Declares one injection entry point that fills the dependencies of a ReceiverTarget.
 */
package de.solvaren.tracker.internal.receivers;

import de.solvaren.tracker.engine.targets.ReceiverTarget;

public interface ReceiverInjector {
  void inject(ReceiverTarget receiver);
}
