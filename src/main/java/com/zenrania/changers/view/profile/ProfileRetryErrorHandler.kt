/*
 * Chooses the next step after a failed request: it either posts a retry one second later on the
 * fragment's root view or shows the error.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.web.errorhandling.ErrorInfo

internal class ProfileRetryErrorHandler(val requestCallback: ProfileRequestCallback, private val errorInfo: ErrorInfo) : (Context) -> Unit {
    override fun invoke(p1: Context) {
        // With maxRetries 2, failures at count 0 and 1 retry and a failure at count 2 shows the
        // error.
        if (this.requestCallback.retryCount < this.requestCallback.maxRetries) {
            this.requestCallback.fragment.binding.root.postDelayed(ProfileRetryDelayRunnable(this), 1000)
        } else {
            ErrorReporter.showError(this.errorInfo)
        }
    }
}
