package com.zenrania.changers.analytics;

import android.content.Context;

import com.zenrania.commonclient.analytics.BaseAnalytics;

import e.d.f_2;

public final class CommonClientProvider implements e.d.c_2<BaseAnalytics> {

    /**
     * Static, so callers pass the module and Context; the instance comes from
     * AnalyticsModule.provideAnalytics.
     */
    public static BaseAnalytics provideCommonClient(AnalyticsModule analyticsModule, Context context) {
        return f_2.d(analyticsModule.provideAnalytics(context));
    }
}
