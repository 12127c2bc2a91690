package com.zenrania.peek.cache

import com.zenrania.peek.model.WebsitePreview
import com.zenrania.peek.scrape.Sha1Hasher
import d.a.a.a.a_2
import java.io.File

class DiskCache(
        private val directory: File,
        private val maxSize: Int,
        next: CacheLayer<String, WebsitePreview>?
) : CacheLayer<String, WebsitePreview>(next) {
    private val diskCache: a_2

    /**
     * Raw keys are hashed without the trimming and lowercasing MemoryCache applies, so URL
     * variants get separate disk entries.
     */
    private fun hashKey(key: String): String {
        return Sha1Hasher.hash(key)
    }
    override fun load(key: String): WebsitePreview? {
        val result: WebsitePreview
        val slot = diskCache.A(hashKey(key))
        if (slot != null) {
            // Field indices must match the order written in store.
            val title = slot.a(0)
            val description = slot.a(1)
            val picture = slot.a(2)
            val url = slot.a(3)
            result = WebsitePreview(url, title, picture, description)
        } else {
            // A miss falls to the next layer, giving null if there is none or it also misses.
            result = next?.get(key) ?: return null
        }
        return result
    }
    override fun store(key: String, value: WebsitePreview) {
        val editor = diskCache.x(hashKey(key))
        editor.f(0, value.title)
        editor.f(1, value.description)
        editor.f(2, value.picture)
        editor.f(3, value.url)
        editor.d()
    }

    init {
        diskCache = a_2.D(directory, 5309, 1, maxSize.toLong())
    }
}
