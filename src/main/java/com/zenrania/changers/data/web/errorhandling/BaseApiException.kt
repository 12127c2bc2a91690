/*
 * Sealed base for API exceptions, passing an optional message to Throwable.
 */
package com.zenrania.changers.data.web.errorhandling

sealed class BaseApiException(message: String? = null) : Throwable(message)
