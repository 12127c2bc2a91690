package com.zenrania.commonclient.format

/** The name some callers use for ListenerHolder<T>. */
typealias Listenable<T> = com.zenrania.commonclient.format.ListenerHolder<T>
