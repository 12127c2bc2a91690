/*
 * Maps each TransportType ordinal to a small case number, with PLANE as 1, CAR as 2 and PUBLIC as
 * 3. Constants not listed keep the array default 0.
 */
package com.zenrania.changers.view.manualentry;

/**
 * Ordinal lookup tables for {@code when} expressions over {@link ManualEntryView.TransportType}.
 */
public final class TransportTypeMappings {
  /**
   * Indexed by ordinal: $EnumSwitchMapping$0[CAR.ordinal()] is 2, and any constant not assigned
   * below reads 0.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[ManualEntryView.TransportType.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    ManualEntryView.TransportType plane = ManualEntryView.TransportType.PLANE;
    $EnumSwitchMapping$0[plane.ordinal()] = 1;
    ManualEntryView.TransportType car = ManualEntryView.TransportType.CAR;
    $EnumSwitchMapping$0[car.ordinal()] = 2;
    ManualEntryView.TransportType publicTransport = ManualEntryView.TransportType.PUBLIC;
    $EnumSwitchMapping$0[publicTransport.ordinal()] = 3;
    // A separate array holding the same three entries; changing one table leaves the other
    // untouched.
    $EnumSwitchMapping$1 = new int[ManualEntryView.TransportType.values().length];
    $EnumSwitchMapping$1[plane.ordinal()] = 1;
    $EnumSwitchMapping$1[car.ordinal()] = 2;
    $EnumSwitchMapping$1[publicTransport.ordinal()] = 3;
  }
}
