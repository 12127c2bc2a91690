/*
 * Sends the shared BaseAnalytics calls to Firebase Analytics. Each track method packs its
 * arguments into a Bundle under the keys "action", "label" and "value", then logs it with the
 * category or activity as the event name. enable and disable call the base class first and then
 * switch Firebase collection on or off.
 */
package com.zenrania.changers.analytics

import android.content.Context
import android.os.Bundle
import com.zenrania.changers.BuildConfig
import com.zenrania.commonclient.analytics.BaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

class FirebaseAnalyticsClient @Inject constructor(context: Context) : BaseAnalytics() {
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
        context
    )

    override fun disable() {
        super.disable()
        firebaseAnalytics.setAnalyticsCollectionEnabled(false)
    }

    override fun enable() {
        super.enable()
        // Collection turns on only when BuildConfig.ANALYTICS_ENABLED is true, so enable cannot
        // switch it on in a build where that flag is false.
        firebaseAnalytics.setAnalyticsCollectionEnabled(BuildConfig.ANALYTICS_ENABLED)
    }

    override fun sendScreenName() {}

    override fun trackEvent(category: String, action: String) {
        val bundle = Bundle()
        bundle.putString("action", action)
        trackCustomEvent(category, bundle)
    }

    override fun trackActivityEvent(activity: String, action: String, label: String) {
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putString("label", label)
        trackCustomEvent(activity, bundle)
    }

    override fun trackCustomEvent(category: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(category, bundle)
    }

    /**
     * Logs directly rather than through trackCustomEvent. Example: trackEvent("c", "tap", "x", 3)
     * logs event "c" with action "tap", label "x" and value 3.
     */
    override fun trackEvent(category: String, action: String, label: String, value: Int) {
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putString("label", label)
        bundle.putInt("value", value)
        firebaseAnalytics.logEvent(category, bundle)
    }
}
