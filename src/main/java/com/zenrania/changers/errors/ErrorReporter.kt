/*
 * Turns caught throwables into user-facing ErrorInfo and delivers it. handleThrowable logs the
 * throwable and applies side effects for some types, such as clearing auth state or recording an
 * upgrade need, then maps it through ErrorMapper. showError hands the result to the registered
 * ErrorListener or, failing that, builds an alert dialog from the registered context. Nothing can
 * be shown unless register has supplied a live context or listener; both are held weakly and
 * replaced on each call.
 */
package com.zenrania.changers.errors

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.repository.AppVersionException
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.shared.ConnectionError
import com.zenrania.changers.data.web.errorhandling.AccessDeniedException
import com.zenrania.changers.data.web.errorhandling.ApiErrorException
import com.zenrania.changers.data.web.errorhandling.CustomActivityException
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.ResourceStringProvider
import java.lang.ref.WeakReference
import java.net.UnknownHostException

object ErrorReporter {
    val instance: ErrorReporter get() = this

    /**
     * Held weakly so a registered activity can still be collected; once it is, showErrorDialog
     * finds no context and returns without showing anything.
     */
    private var contextRef: WeakReference<Context>? = null
    private var errorListenerRef: WeakReference<ErrorListener>? = null
    fun showError(error: ErrorInfo) {
        ChangersLogger.logMessage(
            ErrorReporter::class.simpleName,
            error.toString()
        )
        // A live listener takes priority and no dialog is built; the dialog path runs only when no
        // listener was registered or it has been collected.
        if (errorListenerRef?.get() != null) {
            errorListenerRef?.get()?.onError(error)
        } else {
            // Any exception from building or showing the dialog is logged along with a marker
            // IllegalStateException instead of reaching the caller.
            try {
                showErrorDialog(error)
            } catch (ex: Exception) {
                ChangersLogger.logThrowable(ex)
                ChangersLogger.logThrowable(IllegalStateException("an error was reported but no errorview is available"))
            }
        }
    }

    /**
     * Maybe executes some default action and then decides if we need to display a user friendly error.
     * @param throwable the caught exception
     */
    fun handleThrowable(throwable: Throwable) {
        ChangersLogger.logException(ErrorReporter::class.simpleName, throwable)
        // Branches are tested in order and the first matching type wins; every branch except the
        // ApiErrorException one ends in showError.
        if (throwable is UnknownHostException ||
            throwable is ConnectionError
        ) {
            showError(ErrorMapper.buildConnectionError())
        } else if (throwable is AppVersionException) {
            // Stores a fixed value in prefs.versionNeedingUpgrade before the app version error is
            // shown.
            App.prefs.versionNeedingUpgrade = 5309
            showError(ErrorMapper.buildAppVersionError())
        } else if (throwable is AccessDeniedException) {
            // Flags the stored token invalid, drops every account and empties AuthTokenCache
            // before the invalid-token error is shown.
            App.prefs.isAuthenticationTokenInvalid =
                true
            try {
                AccountAuthenticator.removeAllAccounts()
            } catch (ex: Throwable) {
                // ignored, the cached token is reset below in any case
            }
            AuthTokenCache.write("")
            showError(ErrorMapper.buildInvalidTokenError())
        } else if (throwable is CustomActivityException) {
            ChangersLogger.logMessage(
                ErrorReporter::class.simpleName, "GOT A CustomActivityException"
            )
            val customActivityException = throwable
            showError(ErrorMapper.fromException(customActivityException))
        } else if (throwable is ApiErrorException) {
            // Only logged; for this type nothing reaches the listener or a dialog.
            ChangersLogger.logMessage(ErrorReporter::class.simpleName, "TOO MANY REQUESTS")
        } else if (throwable is UnknownException) {
            // Falls back in three steps: an ErrorInfo built from the API error, then one built
            // from the HTTP code, then a generic one from the throwable. If fromApiError returns
            // null, the HTTP code is tried. Example: apiError null and httpCode 429 gives
            // buildUnknownHttpError(429, call).
            val uEx = throwable
            val apiError = uEx.apiError
            var error: ErrorInfo? = null
            if (apiError != null) {
                error = ErrorMapper.fromApiError(apiError, uEx.call)
            }
            if (error == null) {
                val httpCode = uEx.httpCode
                if (httpCode != null) {
                    error = ErrorMapper.buildUnknownHttpError(httpCode.toInt(), uEx.call)
                }
            }
            showError(error ?: ErrorMapper.buildThrowableError(throwable))
        } else {
            showError(ErrorMapper.buildThrowableError(throwable))
        }
    }

    fun showErrorDialog(error: ErrorInfo) {
        val context = contextRef?.get() ?: return
        // The button label is the error's own action text unless it is blank, in which case the
        // localized okay string is used.
        val action = if (!error.action.isBlank()) {
            error.action
        } else {
            ResourceStringProvider(context, "allianz").formatSingle(
                R.string.okay
            )
        }

        // The Sydalio helpers wrap one builder: the dialog message is error.details and the title
        // is error.message.
        Sydalio.setPositiveButton(
            Sydalio.setTitle(
                Sydalio.setMessage(
                    AlertDialog.Builder(ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle)),
                    error.details
                ),
                error.message
            ),
            action,
            DialogInterface.OnClickListener { dialog, _ ->
                error.retry?.invoke()
                // The retry callback, when present, runs before the dialog is dismissed.
                dialog.dismiss()
            }
        ).show()
    }

    /**
     * Each call replaces both references, so passing null for either clears it and the last
     * registration wins.
     */
    fun register(context: Context?, errorReceiver: ErrorListener?) {
        contextRef = if (context == null) null else WeakReference(context)
        errorListenerRef =
            if (errorReceiver == null) null else WeakReference(errorReceiver)
    }

    /**
     * While registered, receives every ErrorInfo passed to showError in place of the dialog;
     * showError always passes a non-null value.
     */
    interface ErrorListener {
        fun onError(errorInfo: ErrorInfo?)
    }
}
