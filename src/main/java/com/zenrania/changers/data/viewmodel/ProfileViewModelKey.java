package com.zenrania.changers.data.viewmodel;

import e.d.c_2;
import e.d.f_2;

public final class ProfileViewModelKey implements c_2<String> {
    public static String getKey() {
        // The key is built from the name literal rather than from a class reference.
        return f_2.d(ProfileViewModelName.getClassName());
    }
}
