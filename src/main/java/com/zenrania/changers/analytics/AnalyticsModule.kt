/*
 * Supplies BaseAnalytics as a FirebaseAnalyticsClient built from the given context, marked
 * @Singleton.
 */
package com.zenrania.changers.analytics

import android.content.Context
import com.zenrania.commonclient.analytics.BaseAnalytics
import javax.inject.Singleton

class AnalyticsModule {
    @Singleton
    fun provideAnalytics(context: Context): BaseAnalytics {
        return FirebaseAnalyticsClient(context)
    }
}
