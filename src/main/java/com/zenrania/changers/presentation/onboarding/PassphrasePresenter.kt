/*
 * Drives the passphrase onboarding step. Raw input goes through setPassphrase, which keeps a
 * trimmed copy, and submitPassphrase starts a ValidatePassphrase check of that copy against
 * PassphraseMatchService. The shared validationCallback turns each outcome into calls on the
 * OnboardingView, and turns errors into a title message.
 */
package com.zenrania.changers.presentation.onboarding

import android.util.Log
import com.zenrania.changers.app.App
import com.zenrania.changers.data.ResultCallback
import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.web.organisation.PassphraseMatchService
import com.zenrania.changers.domain.usecase.onboarding.ValidatePassphrase
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.commonclient.flow.ui.OnboardingView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PassphrasePresenter(val view: OnboardingView, private val mAnalytics: ResultCallback) {

    /**
     * Stays empty until setPassphrase is first called, so a submit before any input takes the
     * empty branch.
     */
    private var passphrase: String = ""

    private val validationCallback = object: ValidatePassphrase.ValidationCallback {

        override fun onPassphraseMatch(passphrase: String) {
            view.showMessage(passphrase)
        }

        override fun onEmailMatch() {
            view.showSubtitle(this@PassphrasePresenter.passphrase)
        }

        override fun onNoMatch() {
            view.showSkip()
            view.showNext()
        }

        override fun onError(t: Throwable) {
            if (t is UnknownException) {
                // Uses the first non-null message in this order: the mapped API error, then the
                // unknown-HTTP error for the status code, then the generic throwable mapping. A
                // builder that returns a null message also falls through to the next one.
                val message = t.apiError?.let { error -> ErrorMapper.buildApiError(error, t.call).message }
                    ?: t.httpCode?.let { code -> ErrorMapper.buildUnknownHttpError(code, t.call).message }
                    ?: ErrorMapper.buildThrowableError(t).message
                view.showTitle(message)
            } else {
                view.showTitle(t.message ?: Log.getStackTraceString(t))
            }
            view.showSkip()
        }
    }

    fun onScreenShown() {
        mAnalytics.onResult(analyticsScreen)
        // isBlank treats a whitespace-only name as absent.
        if (!App.prefs.companyName.isBlank()) {
            view.showMessage("")
        }
    }

    fun submitPassphrase() {
        val size = passphrase.length
        if (size == 0) {
            view.showProgress()
        } else {
            view.showBack()
            // Each submit builds a new use case with fresh scopes, one on the Default dispatcher
            // and one on Main passed as mainThread. Results come back through validationCallback.
            ValidatePassphrase(
                callback = validationCallback,
                executor = CoroutineScope(Dispatchers.Default),
                mainThread = CoroutineScope(Dispatchers.Main),
                webApi = PassphraseMatchService(RetrofitProvider.sstRetrofit),
                passphrase = passphrase
            ).perform()
        }
    }

    // Stores the input without leading and trailing whitespace and control characters.
    fun setPassphrase(s: String) {
        // Every char up to ' ' counts as trimmable. For "  ab\n", firstIndex moves from 0 to 2 at
        // 'a', then lastIndex drops from 4 to 3 at 'b', which gives "ab". All-blank or empty input
        // leaves firstIndex past lastIndex, so an empty string is stored.
        var firstIndex = 0
        var lastIndex = s.length - 1
        var startFound = false
        while (firstIndex <= lastIndex) {
            val index = if (!startFound) firstIndex else lastIndex
            val match = s[index] <= ' '
            if (!startFound) {
                if (!match) {
                    startFound = true
                } else {
                    firstIndex++
                }
            } else {
                if (!match) {
                    break
                }
                lastIndex--
            }
        }
        passphrase = s.subSequence(firstIndex, lastIndex + 1).toString()
    }

    companion object {
        private val analyticsScreen = "onboarding.b2b"
    }
}
