package com.zenrania.peek.cache

/**
 * One layer of PeekCache (memory, disk, network). A value this layer lacks comes from the next
 * layer, and this layer keeps it.
 */
abstract class CacheLayer<K, V>(protected val next: CacheLayer<K, V>?) {
    protected abstract fun load(key: K): V?

    protected abstract fun store(key: K, value: V)

    fun get(key: K): V? {
        val value = load(key) ?: next?.get(key) ?: return null
        store(key, value)
        return value
    }
}
