/*
 * Throwable that holds an ApiError privately, with no message set.
 */
package com.zenrania.changers.data.web.errorhandling

class ApiErrorException(private val error: ApiError) : Throwable()
