/*
 * Supplies a Translator by calling CommonClientModule.provideTranslation with the given Context.
 */
package com.zenrania.changers.di2;

import android.content.Context;

import com.zenrania.commonclient.network.Translator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommonSettingsProvider implements Factory<Translator> {

    public static Translator provideCommonSettings(CommonClientModule commonClientModule, Context context) {
        // A null result from the module raises NullPointerException; any other value is returned
        // as is.
        return Preconditions.checkNotNullFromProvides(commonClientModule.provideTranslation(context));
    }

    public Translator get() { throw new UnsupportedOperationException(); }
}
