package com.zenrania.changers.data.viewmodel.habittracker;

import e.d.c_2;
import e.d.f_2;

public final class HabitsViewModelKey implements c_2<String> {
    public static String getKey() {
        // The key is built from the name literal rather than from a class reference.
        return f_2.d(HabitsViewModelName.getClassName());
    }
}
