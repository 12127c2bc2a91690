/*
 * Holds a table from ManualEntryView.TransportType ordinals to switch case numbers, filled once
 * when the class loads.
 */
package com.zenrania.changers.activity;

import com.zenrania.changers.view.manualentry.ManualEntryView;

// Ordinal lookup table used by switches over transport modes.
public final class TransportModeMapping {
    /**
     * Sized to the enum's constant count; PLANE, CAR and PUBLIC get 1, 2 and 3, and any other
     * constant stays 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ManualEntryView.TransportType.values().length];

    static {
        $EnumSwitchMapping$0[ManualEntryView.TransportType.PLANE.ordinal()] = 1;
        $EnumSwitchMapping$0[ManualEntryView.TransportType.CAR.ordinal()] = 2;
        $EnumSwitchMapping$0[ManualEntryView.TransportType.PUBLIC.ordinal()] = 3;
    }
}
