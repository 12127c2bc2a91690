/*
 * Handles the reply to a request made by ProfileFragment and carries the counters for repeating
 * it. Connection failures and other HTTP errors go to ProfileRetryErrorHandler once the fragment
 * is resumed, which retries or shows the error. Unauthorized or forbidden codes mark the token
 * invalid, log out and finish the activity. A successful reply also logs out and finishes the
 * activity, through ProfileSessionExpiredHandler.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import com.zenrania.changers.session.SessionManager
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.errorhandling.HttpStatusRange
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger

internal class ProfileRequestCallback(val fragment: ProfileFragment,
                                      val context: Context,
                                      val restart: Boolean,
                                      val retryCount: Int,
                                      val maxRetries: Int) : BaseCallback<Any>() {

    private fun handleError(errorInfo: ErrorInfo) {
        ViewUtils.runWhenResumed(this.fragment, ProfileRetryErrorHandler(this, errorInfo))
    }

    /**
     * Returning true suppresses the default error display, and a connection error is fed into the
     * retry path instead.
     */
    override fun shouldSkipDefaultError(): Boolean {
        handleError(ErrorMapper.buildConnectionError())
        return true
    }

    override fun shouldSkipDialog(errorInfo: ErrorInfo, code: Int): Boolean {
        when (code) {
            in HttpStatusRange.UNAUTHORIZED.range, in HttpStatusRange.FORBIDDEN.range -> {
                // The flag is set before logout so the stored token is known to be bad.
                fragment.prefs.isAuthenticationTokenInvalid = true
                ChangersLogger.logMessage(ProfileFragment::class.simpleName,
                    "GOT $code when logging off. Assuming token expired.")
                SessionManager.logout(this.context, this.restart)
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity.
                this.fragment.lifecycleActivity?.finishAffinity()
                return true
            }
            else -> {
                // createErrorState supplies the error shown once retries run out.
                handleError(this.fragment.createErrorState())
                return true
            }
        }
    }

    override fun onSuccess(result: Any) {
        ViewUtils.runWhenResumed(this.fragment, ProfileSessionExpiredHandler(this))
    }
}
