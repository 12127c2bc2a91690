package com.zenrania.commonclient.format

/** The name some callers use for ChangersLogger. */
typealias AppLogger = com.zenrania.commonclient.format.ChangersLogger
