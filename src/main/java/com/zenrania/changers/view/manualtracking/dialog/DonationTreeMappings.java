/*
 * Builds two ordinal-to-case tables over ActivityKind, the first for the donation kinds and the
 * second for the tree kinds.
 */
package com.zenrania.changers.view.manualtracking.dialog;

import com.zenrania.changers.view.manualtracking.dialog.PromptDialog.Companion.ActivityKind;

/**
 * Ordinal lookup tables for {@code when} expressions over {@link ActivityKind}.
 */
public final class DonationTreeMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ActivityKind.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Donation kinds are numbered 1 to 3 in this table, and every tree kind stays 0 here.
        $EnumSwitchMapping$0[ActivityKind.DONATION_USER.ordinal()] = 1;
        $EnumSwitchMapping$0[ActivityKind.DONATION_HALF.ordinal()] = 2;
        $EnumSwitchMapping$0[ActivityKind.DONATION_COMPLETE.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[ActivityKind.values().length];
        // Tree kinds are numbered 1 to 3 in the second table, so a donation kind looked up here
        // reads 0.
        $EnumSwitchMapping$1[ActivityKind.TREE_FIRST.ordinal()] = 1;
        $EnumSwitchMapping$1[ActivityKind.TREE_HALF.ordinal()] = 2;
        $EnumSwitchMapping$1[ActivityKind.TREE_COMPLETE.ordinal()] = 3;
    }
}
