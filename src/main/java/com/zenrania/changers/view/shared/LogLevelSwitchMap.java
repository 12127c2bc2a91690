/*
 * Builds a table from LogLevel ordinals to branch numbers once at class initialisation: VERBOSE 1,
 * INFO 2, WARN 3, ERROR 4.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.commonclient.messages.LogLevel;

/**
 * Maps {@link LogLevel} ordinals to branch indices for when-expressions.
 */
public final class LogLevelSwitchMap {
  /**
   * Constants not set below keep 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[LogLevel.values().length];

  static {
    $EnumSwitchMapping$0[LogLevel.VERBOSE.ordinal()] = 1;
    $EnumSwitchMapping$0[LogLevel.INFO.ordinal()] = 2;
    $EnumSwitchMapping$0[LogLevel.WARN.ordinal()] = 3;
    $EnumSwitchMapping$0[LogLevel.ERROR.ordinal()] = 4;
  }
}
