package com.zenrania.changers.activity;

import com.zenrania.changers.view.manualentry.ManualEntry;

// Ordinal lookup table used by switches over transport modes.
public final class TransportModeMapping {
    /**
     * Modes not listed below stay 0 and fall to the switch default.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ManualEntry.TransportMode.values().length];

    static {
        $EnumSwitchMapping$0[ManualEntry.TransportMode.PLANE.ordinal()] = 1;
        $EnumSwitchMapping$0[ManualEntry.TransportMode.CAR.ordinal()] = 2;
        $EnumSwitchMapping$0[ManualEntry.TransportMode.PUBLIC.ordinal()] = 3;
    }
}
