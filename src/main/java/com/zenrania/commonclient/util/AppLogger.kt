package com.zenrania.commonclient.util

/** The name some callers use for ChangersLogger. */
typealias AppLogger = com.zenrania.commonclient.format.ChangersLogger
