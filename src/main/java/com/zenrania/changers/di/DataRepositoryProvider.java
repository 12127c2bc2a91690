package com.zenrania.changers.di;

import android.content.Context;

import com.zenrania.changers.data.local.prefs.UserPreferences;

import e.d.c_2;
import e.d.f_2;

public final class DataRepositoryProvider
        implements c_2<UserPreferences> {

    /**
     * Despite its name, returns the UserPreferences built by
     * ChangerModule.provideChangerRepository.
     */
    public static UserPreferences provideDataRepository(ChangerModule changerModule, Context context) {
        return f_2.d(changerModule.provideChangerRepository(context));
    }
}
