/*
 * Persists previews in a DiskLruCache, one entry per hashed key holding four strings, and falls
 * through to the next layer on a miss.
 */
package com.zenrania.peek.cache

import com.zenrania.peek.model.WebsitePreview
import com.zenrania.peek.scrape.Sha1Hasher
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File

class DiskCache(
        private val directory: File,
        private val maxSize: Int,
        next: CacheLayer<String, WebsitePreview>?
) : CacheLayer<String, WebsitePreview>(next) {
    private val diskCache: DiskLruCache

    private fun hashKey(key: String): String {
        return Sha1Hasher.hash(key)
    }
    override fun load(key: String): WebsitePreview? {
        val result: WebsitePreview
        // Indices 0 to 3 hold title, description, picture and url, in the order store writes them.
        val slot = diskCache.get(hashKey(key))
        if (slot != null) {
            val title = slot.getString(0)
            val description = slot.getString(1)
            // A preview without a picture is stored with an empty one.
            val picture = slot.getString(2).ifEmpty { null }
            val url = slot.getString(3)
            result = WebsitePreview(url, title, picture, description)
        } else {
            // On a miss, this returns the next layer's result, or null if there is no next layer
            // or it also misses.
            result = next?.get(key) ?: return null
        }
        return result
    }
    override fun store(key: String, value: WebsitePreview) {
        val editor = diskCache.edit(hashKey(key)) ?: return
        try {
            editor.set(0, value.title)
            editor.set(1, value.description)
            editor.set(2, value.picture ?: "")
            editor.set(3, value.url)
            editor.commit()
        } finally {
            // This aborts only if commit was not reached, for example after an I/O error, so no
            // editor stays open.
            editor.abortUnlessCommitted()
        }
    }

    init {
        // Each entry holds 4 values, and the directory is capped at maxSize bytes.
        diskCache = DiskLruCache.open(directory, 5309, 4, maxSize.toLong())
    }
}
