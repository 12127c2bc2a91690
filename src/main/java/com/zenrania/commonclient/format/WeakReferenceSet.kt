/*
 * Keeps items by weak reference so that being listed doesn't keep them alive, and every operation
 * first drops references whose items were collected. add skips an item already present by
 * identity, remove matches by equals, and snapshot returns the live items as strong references.
 */
package com.zenrania.commonclient.format

import java.lang.ref.WeakReference

class WeakReferenceSet<T : Any> {
    private val items = mutableSetOf<WeakReference<T>>()

    private fun purgeCleared() {
        items.removeAll { it.get() == null }
    }

    fun snapshot(): List<T> {
        purgeCleared()
        return items.mapNotNull { it.get() }
    }

    fun add(item: T?) {
        purgeCleared()
        if (item == null) return
        if (items.none { it.get() === item }) {
            items.add(WeakReference(item))
        }
    }

    fun remove(item: T?) {
        purgeCleared()
        if (item == null) return
        val reference = items.firstOrNull { item == it.get() }
        if (reference != null) {
            items.remove(reference)
        }
    }
}
