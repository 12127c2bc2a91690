/*
 * Supplies new TimeSource objects from one shared factory that needs no inputs.
 */
package de.solvaren.tracker.injection.system;

import dagger.internal.Factory;

public final class TimeSourceFactory implements Factory<TimeSource> {
  @Override
  public TimeSource get() {
    return newInstance();
  }

  public static TimeSourceFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeSource newInstance() {
    return new TimeSource();
  }

  /**
   * The holder class is initialized on the first getInstance() call, so the JVM creates the shared
   * factory lazily and only once.
   */
  private static final class InstanceHolder {
    private static final TimeSourceFactory INSTANCE = new TimeSourceFactory();
  }
}
