/*
 * Dagger factory whose get() and getKey() return HabitsViewModelName's class-name string, failing
 * through checkNotNullFromProvides if it were null.
 */
package com.zenrania.changers.data.viewmodel.habittracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HabitsViewModelKey implements Factory<String> {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(HabitsViewModelName.getClassName());
    }

    public String get() { return getKey(); }
}
