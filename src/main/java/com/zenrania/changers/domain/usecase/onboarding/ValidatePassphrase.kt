/*
 * Checks a passphrase against a remote matcher in the background and reports the result through a
 * callback. perform launches on the executor scope, calls the matcher twice with the same
 * passphrase, and sends each outcome or error to the callback through the main-thread scope. A
 * thrown exception from either call goes to onError instead of a match result.
 */
package com.zenrania.changers.domain.usecase.onboarding

import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.domain.model.shared.Either
import com.zenrania.changers.domain.model.shared.Left
import com.zenrania.changers.domain.model.shared.Right
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ValidatePassphrase(
    private val callback: ValidationCallback,
    private val executor: CoroutineScope,
    private val mainThread: CoroutineScope,
    private val webApi: PassphraseMatcher,
    private val passphrase: String
) {

    enum class Match {
        EMAIL,
        PASSPHRASE
    }

    interface ValidationCallback {
        fun onPassphraseMatch(code: String)
        fun onEmailMatch()
        fun onError(error: Throwable)
        fun onNoMatch()
    }

    interface PassphraseMatcher {
        @Throws(UnknownException::class, IOException::class)
        fun match(passphrase: String): Either<Any, Match>
    }

    /**
     * Returns as soon as the coroutine is launched, and the callback is invoked later on the
     * main-thread scope.
     */
    fun perform() {
        executor.launch {
            try {
                // If this first call throws, the second request is never sent and control jumps to
                // the catch block.
                val isPassphraseMatch = webApi.match(passphrase)
                val isEmailMatch = webApi.match(passphrase)
                // The second response decides the outcome; the match kind is read from the first one.
                when (isEmailMatch) {
                    is Left -> mainThread.launch { callback.onNoMatch() }

                    is Right -> when ((isPassphraseMatch as? Right<*>)?.value) {
                        Match.EMAIL -> mainThread.launch { callback.onEmailMatch() }

                        // Hands back the constructor's passphrase as the code, not any value from
                        // the response.
                        Match.PASSPHRASE -> mainThread.launch { callback.onPassphraseMatch(passphrase) }

                        else -> mainThread.launch { callback.onNoMatch() }
                    }
                }
            } catch (exception: Throwable) {
                // Moves error delivery onto the main-thread scope, the same way match results are
                // delivered.
                mainThread.launch {
                    val error = exception
                    this@ValidatePassphrase.callback.onError(error)
                }
            }
        }
    }
}
