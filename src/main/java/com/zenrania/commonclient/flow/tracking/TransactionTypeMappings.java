/*
 * Maps each TransactionType ordinal to a switch case: walking maps to 1 and cycling to 2, and
 * every other type stays 0, the array's default.
 */
package com.zenrania.commonclient.flow.tracking;

import com.zenrania.changers.domain.model.tracking.TransactionType;

/**
 * Switch indices for {@link TransactionType} constants.
 */
public final class TransactionTypeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[TransactionType.values().length];

    static {
        $EnumSwitchMapping$0[TransactionType.ACTIVITY_WALKING.ordinal()] = 1;
        $EnumSwitchMapping$0[TransactionType.ACTIVITY_CYCLING.ordinal()] = 2;
    }
}
