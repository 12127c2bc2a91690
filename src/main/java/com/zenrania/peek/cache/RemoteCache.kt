/*
 * Last layer, which fetches a page with Jsoup and extracts a preview from it; it has no next layer
 * and keeps nothing, so every load reaches the network.
 */
package com.zenrania.peek.cache

import android.util.Log
import android.webkit.URLUtil
import com.zenrania.peek.model.WebsitePreview
import com.zenrania.peek.scrape.PeekExtractor
import com.zenrania.peek.scrape.trim
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class RemoteCache : CacheLayer<String, WebsitePreview>(null) {
    override fun load(key: String): WebsitePreview? {
        val document: Document?
        val needsScheme = !URLUtil.isHttpsUrl(key)
        val trimmed = trim(key)
        val fetchUrl = if (needsScheme) "https://$trimmed" else key
        // Retry with the original key if the normalized URL fails
        document =
                try {
                    Jsoup.connect(viaServerSetting(fetchUrl)).userAgent(System.getProperty("http.agent")).get()
                } catch (t: Throwable) {
                    Log.e("PEEK", "Cannot load preview", t)
                    try {
                        Jsoup.connect(viaServerSetting(key)).userAgent(System.getProperty("http.agent")).get()
                    } catch (t2: Throwable) {
                        Log.e("PEEK", "Cannot load preview", t2)
                        // When both attempts fail, the layer reports a miss.
                        null
                    }
                }
        // Extraction receives the original key, not the rewritten fetch URL.
        return if (document != null) PeekExtractor.extract(document, key) else null
    }
    override fun store(key: String, value: WebsitePreview) {}

    /** The setting changers.server points every server at another machine: https://HOST/PATH -> <server>/HOST/PATH. */
    private fun viaServerSetting(url: String) =
            System.getProperty("changers.server")?.trimEnd('/')?.let { "$it/${url.substringAfter("://")}" } ?: url
}
