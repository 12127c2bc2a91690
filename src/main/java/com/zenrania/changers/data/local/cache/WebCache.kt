package com.zenrania.changers.data.local.cache

import com.zenrania.changers.data.couchbase.SharedTimeStore

/** The store of last update times that readers take as lastUpdateTable (SharedTimeStore). */
typealias WebCache = SharedTimeStore
