/*
 * Logs out with the request's context and restart flag, then finishes the activity's affinity
 * stack when the fragment is still attached.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import com.zenrania.changers.session.SessionManager

internal class ProfileSessionExpiredHandler(private val requestCallback: ProfileRequestCallback) : (Context) -> Unit {
    override fun invoke(it: Context) {
        SessionManager.logout(this.requestCallback.context, this.requestCallback.restart)
        this.requestCallback.fragment.lifecycleActivity?.finishAffinity()
    }
}
