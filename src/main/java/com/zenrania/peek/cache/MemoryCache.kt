/*
 * Keeps previews in an in-process LruCache, keyed by the trimmed, lower-cased URL, in front of the
 * next layer.
 */
package com.zenrania.peek.cache

import android.util.LruCache
import com.zenrania.peek.model.WebsitePreview
import com.zenrania.peek.scrape.trim
import java.util.Locale

class MemoryCache(
        maxSize: Int,
        next: CacheLayer<String, WebsitePreview>?
) : CacheLayer<String, WebsitePreview>(next) {
    private val lruCache = object : LruCache<String, WebsitePreview>(maxSize) {
        // Returning null means a lookup miss yields null instead of a created entry.
        protected override fun create(key: String): WebsitePreview? {
            return null
        }
        protected override fun sizeOf(key: String, value: WebsitePreview): Int {
            return (key.length + value.url.length + value.title.length +
                    value.description.length + (if (value.picture != null) value.picture!!.length else 0))
        }
        protected override fun entryRemoved(evicted: Boolean, key: String, oldValue: WebsitePreview, newValue: WebsitePreview?) {}
    }

    override fun load(key: String): WebsitePreview? {
        // Locale.US keeps lower-casing independent of the device language.
        return lruCache[trim(key).lowercase(Locale.US)]
    }

    override fun store(key: String, value: WebsitePreview) {
        lruCache.put(trim(key).lowercase(Locale.US), value)
    }
}
