package com.zenrania.commonclient.core.status

/** The name SystemStatusAwareRule gives SystemStatusReader. */
typealias StatusReader = SystemStatusReader
