/*
 * Supplies the BaseAnalytics instance by calling AnalyticsModule.provideAnalytics with the given
 * Context.
 */
package com.zenrania.changers.analytics;

import android.content.Context;

import com.zenrania.commonclient.analytics.BaseAnalytics;

import dagger.internal.Preconditions;

public final class CommonClientProvider implements dagger.internal.Factory<BaseAnalytics> {

    public static BaseAnalytics provideCommonClient(AnalyticsModule analyticsModule, Context context) {
        // checkNotNullFromProvides returns the module's result unchanged, or throws
        // NullPointerException when it is null.
        return Preconditions.checkNotNullFromProvides(analyticsModule.provideAnalytics(context));
    }

    public BaseAnalytics get() { throw new UnsupportedOperationException(); }
}
