package com.zenrania.changers.di2;

import android.content.Context;

import com.zenrania.commonclient.network.Translator;

import e.d.c_2;
import e.d.f_2;

public final class CommonSettingsProvider implements c_2<Translator> {

    /**
     * Returns the Translator from CommonClientModule.provideTranslation for the given Context.
     */
    public static Translator provideCommonSettings(CommonClientModule commonClientModule, Context context) {
        return f_2.d(commonClientModule.provideTranslation(context));
    }
}
