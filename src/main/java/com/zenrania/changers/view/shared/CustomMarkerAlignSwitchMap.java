package com.zenrania.changers.view.shared;

/**
 * Maps {@link CustomMarkerProgressBar.Alignment} ordinals to branch indices for when-expressions.
 */
public final class CustomMarkerAlignSwitchMap {
  /**
   * Every Alignment ordinal gets a slot. LEFT, CENTER and RIGHT map to 1, 2 and 3.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[CustomMarkerProgressBar.Alignment.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    CustomMarkerProgressBar.Alignment left = CustomMarkerProgressBar.Alignment.LEFT;
    $EnumSwitchMapping$0[left.ordinal()] = 1;
    CustomMarkerProgressBar.Alignment center = CustomMarkerProgressBar.Alignment.CENTER;
    $EnumSwitchMapping$0[center.ordinal()] = 2;
    CustomMarkerProgressBar.Alignment right = CustomMarkerProgressBar.Alignment.RIGHT;
    $EnumSwitchMapping$0[right.ordinal()] = 3;
    // The second table holds the same numbers as the first. Each when-expression indexes its own
    // array.
    $EnumSwitchMapping$1 = new int[CustomMarkerProgressBar.Alignment.values().length];
    $EnumSwitchMapping$1[left.ordinal()] = 1;
    $EnumSwitchMapping$1[center.ordinal()] = 2;
    $EnumSwitchMapping$1[right.ordinal()] = 3;
  }
}
