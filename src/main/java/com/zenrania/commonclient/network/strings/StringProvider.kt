package com.zenrania.commonclient.network.strings

/** The name some callers use for Translator. */
typealias StringProvider = com.zenrania.commonclient.network.Translator
