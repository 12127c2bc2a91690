/*
 * Table 0 numbers TRACKING, INTERRUPTED and IDLE as 1, 2 and 3, and the static block fills the
 * other two tables; any slot it does not set reads 0.
 */
package com.zenrania.changers.tracking.mapping;

import com.zenrania.changers.domain.model.tracking.TransactionType;
import com.zenrania.changers.tracking.service.TrackingState;

// Ordinal lookup tables for switches over TrackingState and TransactionType.
public final class TrackingStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TrackingState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // TRACKING is read once and reused for both the first and the third table.
        TrackingState tracking = TrackingState.TRACKING;
        $EnumSwitchMapping$0[tracking.ordinal()] = 1;
        $EnumSwitchMapping$0[TrackingState.INTERRUPTED.ordinal()] = 2;
        $EnumSwitchMapping$0[TrackingState.IDLE.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[TransactionType.values().length];
        // Table 1 follows TransactionType ordinals: ACTIVITY_WALKING 1, ACTIVITY_CYCLING 2,
        // ACTIVITY_PUBLIC_TRANSPORT 3.
        $EnumSwitchMapping$1[TransactionType.ACTIVITY_WALKING.ordinal()] = 1;
        $EnumSwitchMapping$1[TransactionType.ACTIVITY_CYCLING.ordinal()] = 2;
        $EnumSwitchMapping$1[TransactionType.ACTIVITY_PUBLIC_TRANSPORT.ordinal()] = 3;
        $EnumSwitchMapping$2 = new int[TrackingState.values().length];
        // Table 2 marks only TRACKING, as 1; INTERRUPTED and IDLE read 0 here, although table 0
        // gives them 2 and 3.
        $EnumSwitchMapping$2[tracking.ordinal()] = 1;
    }
}
