/*
 * Filled once at class load from runtime ordinals, so the branch numbers stay tied to the
 * constants even if the order of Screen changes.
 */
package com.zenrania.changers.shared;

// Maps UtilityActivity.Screen ordinals to switch branch numbers.
public final class UtilityActivityMapping {
    /**
     * Unlisted screens keep Java's default value of 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[UtilityActivity.Screen.values().length];

    static {
        $EnumSwitchMapping$0[UtilityActivity.Screen.OPENSOURCE_LICENSES_HTML.ordinal()] = 1;
        $EnumSwitchMapping$0[UtilityActivity.Screen.LOCATION_PERMISSION.ordinal()] = 2;
        $EnumSwitchMapping$0[UtilityActivity.Screen.HOME_INFO.ordinal()] = 3;
        $EnumSwitchMapping$0[UtilityActivity.Screen.VISIBILITY.ordinal()] = 4;
    }
}
