package com.zenrania.changers.view.tracking;

import com.zenrania.changers.domain.model.tracking.TransactionType;

public final class TransactionTypeMapping {
  // Maps TransactionType ordinals to the case indices of a switch over the type.
  public static final int[] $EnumSwitchMapping$0 = new int[TransactionType.values().length];

  static {
    // Unlisted types keep the default 0 and match no case; cycling, for example, maps to case 2.
    $EnumSwitchMapping$0[TransactionType.ACTIVITY_WALKING.ordinal()] = 1;
    $EnumSwitchMapping$0[TransactionType.ACTIVITY_CYCLING.ordinal()] = 2;
    $EnumSwitchMapping$0[TransactionType.ACTIVITY_PUBLIC_TRANSPORT.ordinal()] = 3;
  }
}
