/*
 * Builds two lookup tables once at class initialisation, one from TrackingSource ordinals and one
 * from TransactionType ordinals to branch numbers, each sized by its enum's values().length.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.domain.model.tracking.TrackingSource;
import com.zenrania.changers.domain.model.tracking.TransactionType;

/**
 * Maps {@link TrackingSource} and {@link TransactionType} ordinals to branch indices for when-expressions.
 */
public final class TrackingSourceTransactionSwitchMap {
  /**
   * Covers only eight sources; MOVES, WEB, JAWBONE and APPLE_HEALTH get no entry and keep 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[TrackingSource.values().length];
  /**
   * Assigned in the static block once the first table is filled.
   */
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[TrackingSource.MANUAL.ordinal()] = 1;
    // Numbers differ from TrackingSourceSwitchMap: FITBIT is 2 here but 3 there, so the two tables
    // are not interchangeable.
    $EnumSwitchMapping$0[TrackingSource.FITBIT.ordinal()] = 2;
    $EnumSwitchMapping$0[TrackingSource.STEP_COUNTER.ordinal()] = 3;
    $EnumSwitchMapping$0[TrackingSource.MISFIT.ordinal()] = 4;
    $EnumSwitchMapping$0[TrackingSource.GARMIN.ordinal()] = 5;
    $EnumSwitchMapping$0[TrackingSource.GOOGLE_FIT.ordinal()] = 6;
    $EnumSwitchMapping$0[TrackingSource.MOTION_TAG.ordinal()] = 7;
    $EnumSwitchMapping$0[TrackingSource.RUNTASTIC.ordinal()] = 8;
    $EnumSwitchMapping$1 = new int[TransactionType.values().length];
    // Thirteen entries, numbered in line order from ACTIVITY_WALKING 1 to CUSTOM_ACTIVITY 13; any
    // other constant keeps 0.
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_WALKING.ordinal()] = 1;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_CYCLING.ordinal()] = 2;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_PUBLIC_TRANSPORT.ordinal()] = 3;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT.ordinal()] = 4;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_AIRPLANE.ordinal()] = 5;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_CAR.ordinal()] = 6;
    $EnumSwitchMapping$1[TransactionType.ACTIVITY_RUNNING.ordinal()] = 7;
    $EnumSwitchMapping$1[TransactionType.VOUCHER_PURCHASED.ordinal()] = 8;
    $EnumSwitchMapping$1[TransactionType.TREE_PLANTED.ordinal()] = 9;
    $EnumSwitchMapping$1[TransactionType.LOTTERY_PURCHASED.ordinal()] = 10;
    $EnumSwitchMapping$1[TransactionType.USER_REFERRAL.ordinal()] = 11;
    $EnumSwitchMapping$1[TransactionType.KUDOS.ordinal()] = 12;
    $EnumSwitchMapping$1[TransactionType.CUSTOM_ACTIVITY.ordinal()] = 13;
  }
}
