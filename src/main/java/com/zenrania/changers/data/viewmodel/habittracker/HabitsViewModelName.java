/*
 * Returns the fully qualified HabitsViewModel class name that HabitsViewModelKey provides.
 */
package com.zenrania.changers.data.viewmodel.habittracker;

public final class HabitsViewModelName {
    public static String getClassName() {
        return "com.zenrania.changers.data.viewmodel.habittracker.HabitsViewModel";
    }
}
