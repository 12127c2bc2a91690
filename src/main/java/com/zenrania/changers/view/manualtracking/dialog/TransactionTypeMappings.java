/*
 * Builds two ordinal-to-case tables over TransactionType. The first numbers seven activity types
 * from 1 to 7. The second numbers walking, cycling, public transport and car from 1 to 4. Unlisted
 * types read 0.
 */
package com.zenrania.changers.view.manualtracking.dialog;

import com.zenrania.changers.domain.model.tracking.TransactionType;

/**
 * Ordinal lookup tables for {@code when} expressions over {@link TransactionType}.
 */
public final class TransactionTypeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[TransactionType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Constants held in locals are reused when filling the second table.
        TransactionType car = TransactionType.ACTIVITY_CAR;
        $EnumSwitchMapping$0[car.ordinal()] = 1;
        TransactionType cycling = TransactionType.ACTIVITY_CYCLING;
        $EnumSwitchMapping$0[cycling.ordinal()] = 2;
        // Airplane, long-distance public transport and running take cases 3, 4 and 7 here but
        // appear only in this table.
        $EnumSwitchMapping$0[TransactionType.ACTIVITY_AIRPLANE.ordinal()] = 3;
        $EnumSwitchMapping$0[TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT.ordinal()] = 4;
        TransactionType publicTransport = TransactionType.ACTIVITY_PUBLIC_TRANSPORT;
        $EnumSwitchMapping$0[publicTransport.ordinal()] = 5;
        TransactionType walking = TransactionType.ACTIVITY_WALKING;
        $EnumSwitchMapping$0[walking.ordinal()] = 6;
        $EnumSwitchMapping$0[TransactionType.ACTIVITY_RUNNING.ordinal()] = 7;
        // The order differs from the first table. For example, ACTIVITY_CAR is 1 in table 0 but 4
        // here, and ACTIVITY_AIRPLANE reads 0 here, the unlisted default.
        $EnumSwitchMapping$1 = new int[TransactionType.values().length];
        $EnumSwitchMapping$1[walking.ordinal()] = 1;
        $EnumSwitchMapping$1[cycling.ordinal()] = 2;
        $EnumSwitchMapping$1[publicTransport.ordinal()] = 3;
        $EnumSwitchMapping$1[car.ordinal()] = 4;
    }
}
