/*
 * Holds what is needed to present an error: a message, optional details, an action label, a retry
 * callback, an ApiError, and private code, intent and extra values. @JvmOverloads lets Java
 * callers omit trailing arguments.
 */
package com.zenrania.changers.data.web.errorhandling

import android.content.Intent

class ErrorInfo @JvmOverloads constructor(
        val message: String,
        val details: String = "",
        val action: String = "",
        val retry: (() -> Unit)? = null,
        private val code: Int = 0,
        private val intent: Intent? = null,
        val apiError: ApiError = ApiError.UNKNOWN_ERROR,
        private val extra: Int? = null
) {

    override fun equals(other: Any?): Boolean {
        return this === other || (other as? ErrorInfo)?.let {
            // All eight fields must match, and retry is compared with the lambda's own equals, so
            // separately created callbacks usually make two instances unequal.
            message == it.message && details == it.details && action == it.action
                    && retry == it.retry && code == it.code && intent == it.intent
                    && apiError == it.apiError && extra == it.extra
        } ?: false
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with multiplier 31, and a null retry, intent or
        // extra adds 0.
        var hash = 31 * message.hashCode()
        hash = 31 * (hash + details.hashCode())
        hash = 31 * (hash + action.hashCode())
        hash = 31 * (hash + (retry?.hashCode() ?: 0))
        hash = 31 * (hash + code)
        hash = 31 * (hash + (intent?.hashCode() ?: 0))
        hash = 31 * (hash + apiError.hashCode())
        return hash + (extra?.hashCode() ?: 0)
    }

    /**
     * Leaves out action, code, apiError and retry.
     */
    override fun toString(): String = "Error: $extra $message - $details | INTENT[$intent]"
}
