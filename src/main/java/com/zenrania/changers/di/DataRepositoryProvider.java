/*
 * Supplies UserPreferences by calling ChangerModule.provideChangerRepository with the given
 * Context.
 */
package com.zenrania.changers.di;

import android.content.Context;

import com.zenrania.changers.data.local.prefs.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataRepositoryProvider
        implements Factory<UserPreferences> {

    public static UserPreferences provideDataRepository(ChangerModule changerModule, Context context) {
        // checkNotNullFromProvides passes a non-null result straight through and throws
        // NullPointerException for null, so callers never receive null.
        return Preconditions.checkNotNullFromProvides(changerModule.provideChangerRepository(context));
    }

    public UserPreferences get() { throw new UnsupportedOperationException(); }
}
