package com.zenrania.changers.view.login;

/**
 * Maps AuthFragments.FragmentType ordinals to the case indices of a when expression.
 */
public final class FlowModeOrdinalMap {
  /**
   * Ordinals of modes not listed keep the default 0; the listed modes get 1 to 3.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[AuthFragments.FragmentType.values().length];

  static {
    $EnumSwitchMapping$0[AuthFragments.FragmentType.RESET_PASSWORD.ordinal()] = 1;
    $EnumSwitchMapping$0[AuthFragments.FragmentType.CHANGE_PASSWORD.ordinal()] = 2;
    $EnumSwitchMapping$0[AuthFragments.FragmentType.CHANGE_EMAIL.ordinal()] = 3;
  }
}
