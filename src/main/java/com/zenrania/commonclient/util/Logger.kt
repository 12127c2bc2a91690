package com.zenrania.commonclient.util

/** The name some callers use for ChangersLogger. */
typealias Logger = com.zenrania.commonclient.format.ChangersLogger
