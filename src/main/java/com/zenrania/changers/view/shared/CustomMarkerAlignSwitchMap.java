/*
 * Fills two identical tables, LEFT to 1, CENTER to 2, RIGHT to 3, once at class initialisation.
 */
package com.zenrania.changers.view.shared;

/**
 * Maps {@link CustomMarkerProgressBar.DrawableAlignment} ordinals to branch indices for when-expressions.
 */
public final class CustomMarkerAlignSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[CustomMarkerProgressBar.DrawableAlignment.values().length];
  /**
   * Declared without an initialiser; the static block gives it a separate array holding the same
   * values as $EnumSwitchMapping$0.
   */
  public static final int[] $EnumSwitchMapping$1;

  static {
    // The three locals hold the constants so both tables are indexed by the same ordinals.
    CustomMarkerProgressBar.DrawableAlignment left = CustomMarkerProgressBar.DrawableAlignment.LEFT;
    $EnumSwitchMapping$0[left.ordinal()] = 1;
    CustomMarkerProgressBar.DrawableAlignment center = CustomMarkerProgressBar.DrawableAlignment.CENTER;
    $EnumSwitchMapping$0[center.ordinal()] = 2;
    CustomMarkerProgressBar.DrawableAlignment right = CustomMarkerProgressBar.DrawableAlignment.RIGHT;
    $EnumSwitchMapping$0[right.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[CustomMarkerProgressBar.DrawableAlignment.values().length];
    $EnumSwitchMapping$1[left.ordinal()] = 1;
    $EnumSwitchMapping$1[center.ordinal()] = 2;
    $EnumSwitchMapping$1[right.ordinal()] = 3;
  }
}
