/*
 * Builds a WebsitePreview from a parsed jsoup page. extract calls one extractor per field, and
 * each tries a fixed chain of sources: Open Graph meta first, then Twitter meta, then page
 * content. Each result is cut to a length limit from the shared options, and only the picture is
 * resolved against the page url.
 */
package com.zenrania.peek.scrape

import android.util.Log
import android.webkit.URLUtil
import com.zenrania.peek.PeekOptions
import com.zenrania.peek.model.WebsitePreview
import java.net.URL
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/** Object to extract website preview data from jSoup documents **/
object PeekExtractor {

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, so extract fails
     * until it is set.
     */
    lateinit var options: PeekOptions

    private fun resolveUrl(base: String, url: String): String {
        Log.d("PEEK", "base:$base, url:$url")

        // Assure that base is a valid URL
        val baseUrl = try {
            // A base without an http or https scheme goes through guessUrl first; if parsing still
            // fails, url is returned unresolved.
            URL(when {
                URLUtil.isHttpsUrl(base) || URLUtil.isHttpUrl(base) -> base
                else -> URLUtil.guessUrl(base)
            })
        } catch (t: Throwable) {
            return url
        }

        val newUrl = URL(baseUrl, url)
        Log.d("PEEK", "base:${baseUrl.toURI()}, url:$url")

        // Absolute http or https urls are returned exactly as given, not in their resolved form.
        return when (URLUtil.isHttpsUrl(url) ||
                URLUtil.isHttpUrl(url)) {
            true -> url
            else -> newUrl.toURI().toString()
        }
    }

    private fun extractDescription(doc: Document): String {
        val value = (ogContent(doc, "description")
                ?: twitterContent(doc, "description")
                ?: doc.body().firstText("p")
                ?: "")

        return value.take(options.maxDescriptionLength)
    }

    private fun extractFavicon(doc: Document): String? =
            doc.select("link[href~=.*\\.ico]").firstOrNull()?.attr("href")

    private fun extractImageSrc(doc: Document): String? =
            doc.select("link[rel=image_src]").firstOrNull()?.attr("href")

    private fun extractItemPropImage(doc: Document): String? =
            doc.select("meta[itemprop=image]").firstOrNull()?.attr("content")

    /**
     * Accepts og keys under either the property or the name attribute, taking the first match in
     * document order.
     */
    private fun ogContent(doc: Document, key: String): String? =
            doc.select("meta[property=og:$key],meta[name=og:$key]")
                    ?.firstOrNull()?.attr("content")

    private fun extractImage(url: String, doc: Document): String? {
        var value: String? =
                (ogContent(doc, "image")
                        ?: twitterContent(doc, "image")
                        ?: extractImageSrc(doc)
                        ?: extractFavicon(doc)
                        ?: extractItemPropImage(doc)
                        )

        // The limit applies to the raw attribute value, before resolution.
        value = value?.take(options.maxPictureLength)

        return value?.let {
            try {
                // A resolution failure drops the picture instead of failing the whole preview.
                resolveUrl(url, it)
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun Element.firstText(selector: String) =
            select(selector)?.firstOrNull()?.text()

    private fun extractTitle(doc: Document): String {
        // After the meta tags, the first h1 to h4 text in the body is tried in heading order, then
        // the document title.
        val value = (ogContent(doc, "title")
                ?: twitterContent(doc, "title")
                ?: ogContent(doc, "site_name")
                ?: twitterContent(doc, "site_name")
                ?: doc.body()?.firstText("h1")
                ?: doc.body()?.firstText("h2")
                ?: doc.body()?.firstText("h3")
                ?: doc.body()?.firstText("h4")
                ?: doc.title())


        return value.take(options.maxTitleLength)
    }

    private fun twitterContent(doc: Document, key: String): String? =
            doc.select("meta[property=twitter:$key],meta[name=twitter:$key]")
                    ?.firstOrNull()?.attr("content")

    private fun extractUrl(url: String, doc: Document): String {
        val value = (ogContent(doc, "url")
                ?: twitterContent(doc, "url")
                ?: try {
                    // Without og or Twitter url meta, the requested url is normalized by guessUrl,
                    // or stripped of scheme and trailing slash by trim if that throws.
                    URLUtil.guessUrl(url)
                } catch (t: Throwable) {
                    trim(url)
                } )

        return value.take(options.maxUrlLength)

    }

    /** Takes in a jSoup Document and returns a WebsitePreview containing the title, description, picture and url**/
    fun extract(doc: Document, url: String) =
            WebsitePreview(title = extractTitle(doc),
                    description = extractDescription(doc),
                    picture = extractImage(url, doc),
                    url = extractUrl(url, doc))
}
