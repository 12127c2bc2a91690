/*
 * Static setters that each store one dependency into a field of a TrackingBaseActivity: analytics,
 * lifecycle observer, preferences and translator. Each setter is independent, so callers may apply
 * them in any order, and each one overwrites whatever the field held before.
 */
package com.zenrania.changers.base2;

import com.zenrania.changers.app.AppLifecycle;
import com.zenrania.changers.data.local.prefs.UserPreferences;
import com.zenrania.commonclient.analytics.BaseAnalytics;
import com.zenrania.commonclient.network.Translator;

public final class ActivityMembersInjector
        implements dagger.MembersInjector<TrackingBaseActivity> {

    /**
     * Method and field names differ: this one writes analyticsService, injectDataRepository writes
     * prefs and injectCommonSettings writes translation.
     */
    public static void injectCommonClient(TrackingBaseActivity trackingBaseActivity, BaseAnalytics baseAnalytics) {
        trackingBaseActivity.analyticsService = baseAnalytics;
    }

    public static void injectLifecycle(TrackingBaseActivity trackingBaseActivity, AppLifecycle appLifecycle) {
        trackingBaseActivity.lifecycleObserver = appLifecycle;
    }

    public static void injectDataRepository(TrackingBaseActivity trackingBaseActivity, UserPreferences userPreferences) {
        trackingBaseActivity.prefs = userPreferences;
    }

    public static void injectCommonSettings(TrackingBaseActivity trackingBaseActivity, Translator translator) {
        trackingBaseActivity.translation = translator;
    }

    public void injectMembers(TrackingBaseActivity instance) { throw new UnsupportedOperationException(); }
}
