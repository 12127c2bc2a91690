/*
 * Builds an Authorization value of the form "Bearer <token>", formatted with the US locale.
 */
package com.zenrania.changers.data.web.shared

import java.util.Locale

object BearerAuthHeaders {
    fun bearerHeader(token: String) =
        java.lang.String.format(Locale.US, "Bearer %s", token)
}
