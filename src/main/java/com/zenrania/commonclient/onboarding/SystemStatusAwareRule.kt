/*
 * A Rule whose check sees only the screen and the status reader, never the user's input, and whose
 * next Intent comes entirely from the supplied function.
 */
package com.zenrania.commonclient.onboarding

import android.content.Context
import android.content.Intent
import com.zenrania.commonclient.core.status.StatusReader

data class SystemStatusAwareRule internal constructor(
    private val statusReader: StatusReader,
    private val test: (ActivityLauncher, StatusReader) -> Boolean,
    private val next: (Context, UserInput) -> Intent
) : Rule {

    override fun canNavigate(screen: ActivityLauncher, userInput: UserInput): Boolean {
        return test(screen, statusReader)
    }

    /**
     * The status reader takes no part in building the Intent.
     */
    override fun buildIntent(context: Context, userInput: UserInput): Intent {
        return next(context, userInput)
    }
}
