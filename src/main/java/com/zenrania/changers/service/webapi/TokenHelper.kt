/*
 * Formats a token as a Bearer string and decides whether a stored token may be used.
 */
package com.zenrania.changers.service.webapi

import com.zenrania.changers.app.App
import com.zenrania.commonclient.format.ChangersLogger
import java.util.Locale

fun bearerToken(token: String?): String {
    return formatBearerToken(token)
}

fun isTokenValid(token: String?): Boolean {
    return checkTokenValid(token)
}

private fun formatBearerToken(token: String?): String {
    // Locale.US keeps the output fixed, and a null token yields "Bearer null".
    return String.format(Locale.US, "Bearer %s", token)
}

/**
 * A token is valid only when preferences do not mark it invalid and it is neither null nor blank;
 * both checks are logged.
 */
private fun checkTokenValid(token: String?): Boolean {
    val hasValidToken = App.prefs.isAuthenticationTokenInvalid.not()
    val isTokenNotBlank = token.isNullOrBlank().not()
    ChangersLogger.logMessage(IWebApi::class.simpleName, "tokenIsValid? $hasValidToken, tokenIsNotBlank? $isTokenNotBlank")
    return hasValidToken && isTokenNotBlank
}
