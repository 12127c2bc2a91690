/*
 * Retries updateAvatarOrBackground with the same context and maxRetries and retryCount plus one,
 * so a failed attempt at 0 reruns at 1.
 */
package com.zenrania.changers.view.profile

internal class ProfileRetryDelayRunnable(private val handler: ProfileRetryErrorHandler) : Runnable {
    override fun run() {
        this.handler.requestCallback.fragment.updateAvatarOrBackground(this.handler.requestCallback.context,
            this.handler.requestCallback.maxRetries,
            this.handler.requestCallback.retryCount + 1)
    }

}
