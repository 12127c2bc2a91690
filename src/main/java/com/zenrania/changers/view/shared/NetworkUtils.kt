package com.zenrania.changers.view.shared

import android.content.Context

object NetworkUtils {

    /** True when the active network offers internet (see ViewUtils2.isNetworkAvailable). */
    fun isOnline(context: Context): Boolean = ViewUtils2.isNetworkAvailable(context)
}
