package com.zenrania.changers.data.local.cache

import com.zenrania.changers.data.couchbase.SequenceStoreImpl

/** The store of last failure times that readers take as lastFailureTable (SequenceStoreImpl). */
typealias CryptoCache = SequenceStoreImpl
