package com.zenrania.changers.data.repository

/**
 * The server no longer serves this version of the app (UNSUPPORTED_APP_VERSION, INVALID_USER_AGENT,
 * MOBILE_VERSION_NOT_SUPPORTED).
 */
class AppVersionException : Exception()
