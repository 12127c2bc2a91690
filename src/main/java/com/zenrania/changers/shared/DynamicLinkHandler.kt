package com.zenrania.changers.shared

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.commonclient.network.Translator

/**
 * Handles the link that opened the app. An invite link (`...?referral=<id>` or `.../invite/<id>`)
 * asks the user to accept the invitation; an accepted one keeps the inviter's id for registration.
 * Every outcome reaches the listener, so the caller always moves on.
 */
class DynamicLinkHandler(private val activity: Activity, private val translation: Translator) {

    interface LinkListener {
        fun onInviteSent()
        fun onDismissed()
        fun onFailed()
        fun onInviteRejected()
    }

    fun handleIntent(listener: LinkListener, intent: Intent?) {
        val uri = intent?.data
        if (uri == null) {
            listener.onDismissed()
            return
        }
        val refereeId = try {
            uri.getQueryParameter("referral")
                ?: uri.pathSegments.let { segments ->
                    val at = segments.indexOf("invite")
                    if (at >= 0) segments.getOrNull(at + 1) else null
                }
        } catch (e: UnsupportedOperationException) {
            listener.onFailed()
            return
        }
        if (refereeId.isNullOrBlank()) {
            listener.onDismissed()
            return
        }
        val builder = AlertDialog.Builder(activity)
        Sydalio.setTitle(builder, R.string.invite_link_title)
        Sydalio.setMessage(builder, translation.formatSingle(R.string.invite_link_message))
        Sydalio.setPositiveButton(builder, R.string.invite_link_accept) { dialog, _ ->
            App.prefs.refereeId = refereeId
            dialog.dismiss()
            listener.onInviteSent()
        }
        builder.setNegativeButton(R.string.invite_link_reject) { dialog, _ ->
            dialog.dismiss()
            listener.onInviteRejected()
        }
        builder.setCancelable(false)
        builder.show()
    }
}
