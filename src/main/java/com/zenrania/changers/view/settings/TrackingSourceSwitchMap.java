/*
 * Builds a table from each TrackingSource ordinal to a branch number, filled once when the class
 * initialises.
 */
package com.zenrania.changers.view.settings;

import com.zenrania.changers.domain.model.tracking.TrackingSource;

/**
 * Maps {@link TrackingSource} ordinals to branch indices for when-expressions.
 */
public final class TrackingSourceSwitchMap {
  /**
   * Sized by values().length, so every constant has a slot; any constant not set below keeps 0,
   * the default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[TrackingSource.values().length];

  static {
    $EnumSwitchMapping$0[TrackingSource.MANUAL.ordinal()] = 1;
    // Branch numbers follow the order of these lines, not ordinals: MOVES maps to 2 whatever its
    // own ordinal is.
    $EnumSwitchMapping$0[TrackingSource.MOVES.ordinal()] = 2;
    $EnumSwitchMapping$0[TrackingSource.FITBIT.ordinal()] = 3;
    $EnumSwitchMapping$0[TrackingSource.STEP_COUNTER.ordinal()] = 4;
    $EnumSwitchMapping$0[TrackingSource.WEB.ordinal()] = 5;
    $EnumSwitchMapping$0[TrackingSource.MISFIT.ordinal()] = 6;
    $EnumSwitchMapping$0[TrackingSource.JAWBONE.ordinal()] = 7;
    $EnumSwitchMapping$0[TrackingSource.GARMIN.ordinal()] = 8;
    $EnumSwitchMapping$0[TrackingSource.GOOGLE_FIT.ordinal()] = 9;
    $EnumSwitchMapping$0[TrackingSource.APPLE_HEALTH.ordinal()] = 10;
    $EnumSwitchMapping$0[TrackingSource.MOTION_TAG.ordinal()] = 11;
    $EnumSwitchMapping$0[TrackingSource.RUNTASTIC.ordinal()] = 12;
  }
}
