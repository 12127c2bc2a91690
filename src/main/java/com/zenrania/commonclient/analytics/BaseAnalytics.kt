/*
 * Base for analytics back ends: subclasses implement the protected track hooks and sendScreenName,
 * and the public send methods forward to them only while tracking is enabled. enable and disable
 * flip one shared flag and write a Timber debug line. Screen reports that arrive through the
 * ResultCallback onResult or through trackScreen end in sendScreenName, which receives no name.
 */
package com.zenrania.commonclient.analytics

import android.os.Bundle
import com.zenrania.changers.data.ResultCallback
import timber.log.Timber

abstract class BaseAnalytics : ResultCallback {
    /**
     * Starts false, so every call is dropped until enable() runs.
     */
    private var enabled: Boolean = false
    protected abstract fun trackEvent(category : String, action: String)
    protected abstract fun trackActivityEvent(activity: String, action: String, label: String)
    protected abstract fun trackCustomEvent(eventName: String, params: Bundle)
    protected abstract fun trackEvent(category: String, action: String, label: String, value: Int)
    protected abstract fun sendScreenName()

    override fun onResult(screenName: String) {
        if (enabled) sendScreenName()
    }

    open fun disable(){
        enabled = false
        Timber.d(BaseAnalytics::class.java.name, "Analytics disabled.")
    }

    open fun enable(){
        enabled = true
        Timber.d(BaseAnalytics::class.java.name, "Analytics enabled.")
    }

    open fun sendEvent(category : String, action: String){
        if (enabled) trackEvent(category, action)
    }

    /**
     * Not open, unlike the other send methods; params defaults to an empty Bundle.
     */
    fun sendCustomEvent(eventName: String, params: Bundle = Bundle()) {
        if (enabled) trackCustomEvent(eventName, params)
    }

    open fun sendCustomEvent(activity: String, action: String, label: String){
        if (enabled) trackActivityEvent(activity, action, label)
    }

    open fun sendEvent(category : String, action: String, label: String, value: Int){
        if (enabled) trackEvent(category, action, label, value)
    }

    // rest: screens report their name as callers name it (trackScreen); the same path as onResult
    fun trackScreen(screenName: String) = onResult(screenName)
}
