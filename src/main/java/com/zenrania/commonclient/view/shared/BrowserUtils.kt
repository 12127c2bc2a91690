package com.zenrania.commonclient.view.shared

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.zenrania.commonclient.format.ChangersLogger

/**
 * Opens a URL in the app the system picks for it (the browser for web links).
 */
object BrowserUtils {

    /** Returns false when no app can open [url]. */
    @JvmStatic
    fun openUrl(activity: Activity, url: String): Boolean {
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            ChangersLogger.logException("No app opens $url", e)
            false
        }
    }

    @JvmStatic
    fun open(activity: Activity, url: String): Boolean = openUrl(activity, url)

    @JvmStatic
    fun openInBrowser(activity: Activity, url: String): Boolean = openUrl(activity, url)
}
