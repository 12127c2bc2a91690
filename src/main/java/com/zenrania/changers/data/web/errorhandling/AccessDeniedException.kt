package com.zenrania.changers.data.web.errorhandling

/**
 * The server refused the request: the user's token is no longer valid (INVALID_USER_TOKEN) or the
 * user may not do this (PERMISSION_DENIED).
 */
class AccessDeniedException : BaseApiException()
