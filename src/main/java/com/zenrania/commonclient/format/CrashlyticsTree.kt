/*
 * Timber tree that forwards info, warning, error and assert entries to Crashlytics. It stores the
 * priority and the tag, or the fallback tag, as custom keys, records any throwable as a non-fatal
 * exception and logs text that isn't blank.
 */
package com.zenrania.commonclient.format

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree(
    private val fallbackTag: String
) : Timber.Tree() {

    private val priorityKey = "priority"
    private val tagKey = "tag"
    private val messageKey = "message"

    init {
        if (fallbackTag.isBlank()) {
            throw IllegalArgumentException("Please provide a tag for logging.")
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) return
        if (message.isBlank() && t == null) return

        // Custom keys keep only their latest value, so they describe the most recent forwarded
        // entry.
        FirebaseCrashlytics.getInstance().setCustomKey(priorityKey, priority)
        FirebaseCrashlytics.getInstance().setCustomKey(tagKey, tag ?: fallbackTag)

        t?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        if (message.isNotBlank()) FirebaseCrashlytics.getInstance().log(message)
    }
}
