/*
 * Builds one shared, layered preview cache and serves lookups from it. init must run before
 * loadPreview, which queries the memory layer on Dispatchers.Default.
 */
package com.zenrania.peek

import android.content.Context
import com.zenrania.peek.cache.CacheLayer
import com.zenrania.peek.cache.DiskCache
import com.zenrania.peek.cache.MemoryCache
import com.zenrania.peek.cache.RemoteCache
import com.zenrania.peek.model.WebsitePreview
import com.zenrania.peek.scrape.PeekExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PeekCache {
    /**
     * This is one mebibyte, 1,048,576, the smallest size the memory layer is given.
     */
    private const val MIN_CACHE_SIZE = 1 * 1024 * 1024
    private lateinit var repository: CacheLayer<String, WebsitePreview>
    private lateinit var runtime: Runtime

    private fun computeMemoryBudget(options: PeekOptions): Int {
        if (!options.isAutoMemory) {
            return options.memoryBudget
        }
        // Auto mode takes 5% of the JVM's currently free memory, so 40 MB free gives about 2 MB.
        return (runtime.freeMemory() * 0.05f).toInt()
    }

    private fun getDiskCacheSize(options: PeekOptions): Int {
        return options.diskCacheSize
    }

    fun init(context: Context, options: PeekOptions = PeekOptions()) {
        PeekExtractor.options = options
        // This must be assigned before computeMemoryBudget reads it on the next line.
        runtime = Runtime.getRuntime()
        val computeSize = maxOf(computeMemoryBudget(options), MIN_CACHE_SIZE)
        val diskCacheSize = getDiskCacheSize(options)
        val cacheDir = context.cacheDir
        // Lookups go memory -> disk -> network
        val remote = RemoteCache()
        val disk = DiskCache(cacheDir, diskCacheSize, remote)
        repository = MemoryCache(computeSize, disk)
    }

    /**
     * Before init, repository is unassigned and this call throws.
     */
    suspend fun loadPreview(url: String): WebsitePreview? {
        return withContext(Dispatchers.Default) { repository.get(url) }
    }
}
