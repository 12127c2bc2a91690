/*
 * Maps STEP_COUNTER to 1, GOOGLE_FIT to 2 and MOTION_TAG to 3; any other TrackingSource constant
 * reads 0.
 */
package com.zenrania.changers.hilt.fragment;

import com.zenrania.changers.domain.model.tracking.TrackingSource;

// Ordinal lookup table for switches over TrackingSource.
public final class TrackingSourceMapping {
    /**
     * Sized from values().length, so it has one slot per constant.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TrackingSource.values().length];

    static {
        $EnumSwitchMapping$0[TrackingSource.STEP_COUNTER.ordinal()] = 1;
        $EnumSwitchMapping$0[TrackingSource.GOOGLE_FIT.ordinal()] = 2;
        $EnumSwitchMapping$0[TrackingSource.MOTION_TAG.ordinal()] = 3;
    }
}
