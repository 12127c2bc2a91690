/*
 * Singleton exposing, through INSTANCE, a snackbar duration of seven seconds in milliseconds.
 */
package com.zenrania.changers.domain.model.shared;

import java.util.concurrent.TimeUnit;

public final class Constants {

    public final static Constants INSTANCE;

    public final int getSnackbarDuration() {
        return SNACKBAR_DURATION;
    }

    private Constants() {
    }

    static {
        INSTANCE = new Constants();
        // TimeUnit returns 7000 as a long; the cast to int is exact at this size.
        SNACKBAR_DURATION = (int) TimeUnit.SECONDS.toMillis(7L);
    }

    private static final int SNACKBAR_DURATION;
}
