package com.zenrania.commonclient.logging

/** The name some callers use for ChangersLogger. */
typealias AppLogger = com.zenrania.commonclient.format.ChangersLogger
