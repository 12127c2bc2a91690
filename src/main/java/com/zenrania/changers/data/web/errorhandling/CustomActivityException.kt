package com.zenrania.changers.data.web.errorhandling

/**
 * The server refused a custom activity entry; ErrorMapper.fromException gives the text for each
 * kind.
 */
sealed class CustomActivityException : BaseApiException()
