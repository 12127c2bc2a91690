/*
 * Looks up display strings for Android resource ids through a chain of four Sydalio calls and
 * returns the result HTML-unescaped. Each public method turns the id into its resource entry name,
 * then passes each call's result into the next call, keyed in turn by the id, the plain name,
 * matchFlavorKey(name) and prefixFlavorKey(name). The flavor name given at construction drives
 * both key transforms, and the flavor "changers" leaves keys unchanged. Null resources, a null
 * entry name or any caught exception end in an empty string.
 */
package com.zenrania.commonclient.network

import android.content.Context
import android.util.Log
import com.sydalio.android.Sydalio
import java.util.regex.Pattern
import javax.inject.Inject

class ResourceStringProvider @Inject constructor(
    private val context: Context,
    private val flavorName: String
) : Translator {
    /**
     * quantity and args go to every Sydalio call; a failure is logged as a warning under the tag
     * "ResourceStringProvider" before "" is returned.
     */
    override fun formatRange(resId: Int, quantity: Int, vararg args: String): String {
        return try {
            val resources = context.resources
            if (resources != null) {
                // getResourceEntryName throws Resources.NotFoundException for an id the app
                // doesn't define, and the catch below turns that into an empty string.
                val resourceName = resources.getResourceEntryName(resId)
                if (resourceName != null) {
                    val defStr = Sydalio.getQuantityString(
                        resId,
                        resourceName,
                        quantity,
                        *args
                    )
                    val customStr = Sydalio.getQuantityString(
                        resourceName,
                        defStr,
                        quantity,
                        *args
                    )
                    val customFlavorStr = Sydalio.getQuantityString(
                        matchFlavorKey(resourceName),
                        customStr,
                        quantity,
                        *args
                    )
                    val customFlavorEnvStr = Sydalio.getQuantityString(
                        prefixFlavorKey(resourceName),
                        customFlavorStr,
                        quantity,
                        *args
                    )
                    unescapeHtml(customFlavorEnvStr)
                } else ""
            } else ""
        } catch (e: Exception) {
            Log.w("ResourceStringProvider", "formatRange failed for resource $resId", e)
            ""
        }
    }

    /**
     * Unlike formatRange, this catches every Throwable, errors included, and returns "" without
     * logging.
     */
    override fun formatSingle(resId: Int): String {
        return try {
            val resources = context.resources
            if (resources != null) {
                val resourceName = resources.getResourceEntryName(resId)
                if (resourceName != null) {
                    val defStr = Sydalio.getString(resId, resourceName)
                    val customStr = Sydalio.getString(resourceName, defStr)
                    val customFlavorStr = Sydalio.getString(matchFlavorKey(resourceName), customStr)
                    val customFlavorEnvStr = Sydalio.getString(
                        prefixFlavorKey(
                            resourceName
                        ), customFlavorStr)
                    unescapeHtml(customFlavorEnvStr)
                } else ""
            } else ""
        } catch (_: Throwable) {
            ""
        }
    }

    override fun formatWithUnit(resId: Int, vararg args: String): String {
        return try {
            val resources = context.resources
            if (resources != null) {
                val resourceName = resources.getResourceEntryName(resId)
                if (resourceName != null) {
                    // Besides the id, the first call receives the result of
                    // getStringNoDefaultValue for the same id and args, and the args are passed
                    // again at every stage.
                    val defStr = Sydalio.getString(resId, Sydalio.getStringNoDefaultValue(context, resId, *args), *args)
                    val customStr = Sydalio.getString(resourceName, defStr, *args)
                    val customFlavorStr = Sydalio.getString(matchFlavorKey(resourceName), customStr, *args)
                    val customFlavorEnvStr = Sydalio.getString(prefixFlavorKey(resourceName), customFlavorStr, *args)
                    unescapeHtml(customFlavorEnvStr)
                } else ""
            } else ""
        } catch (e: Exception) {
            Log.w("ResourceStringProvider", "formatWithUnit failed for resource $resId", e)
            ""
        }
    }

    override fun formatPair(resId: Int, quantity: Int): String {
        return try {
            val resources = context.resources
            if (resources != null) {
                val resourceName = resources.getResourceEntryName(resId)
                if (resourceName != null) {
                    // Same shape as formatWithUnit's first stage, using
                    // getQuantityStringNoDefaultValue with the resources and quantity; no format
                    // arguments are passed at any stage, and failures are swallowed as in
                    // formatSingle.
                    val defStr = Sydalio.getQuantityString(
                        resId,
                        Sydalio.getQuantityStringNoDefaultValue(
                            context.resources,
                            resId,
                            quantity
                        ), quantity
                    )
                    val customStr = Sydalio.getQuantityString(resourceName, defStr, quantity)
                    val customFlavorStr =
                        Sydalio.getQuantityString(matchFlavorKey(resourceName), customStr, quantity)
                    val customFlavorEnvStr = Sydalio.getQuantityString(
                        prefixFlavorKey(
                            resourceName
                        ), customFlavorStr, quantity)
                    unescapeHtml(customFlavorEnvStr)
                } else ""
            } else ""
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * &amp; is replaced last, so only one level is decoded: "&amp;lt;" becomes "&lt;", not "<".
     */
    fun unescapeHtml(string: String): String {
        // Only these three entities are decoded, so "a &lt;b&gt;" becomes "a <b>" while any other
        // entity stays as written.
        return string.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
    }

    /**
     * Prepends the whole flavor name: flavor "acme2" and key "title" give "acme2_title", while
     * flavor "changers" returns the key itself.
     */
    private fun prefixFlavorKey(key: String): String {
        val sydalioKey: String
        when (flavorName) {
            "changers" -> sydalioKey = key
            else -> sydalioKey = "${flavorName}_$key"
        }
        return sydalioKey
    }

    /**
     * Unlike prefixFlavorKey, this drops the digits from the first run of letters followed by
     * digits. Flavor "acme2" with key "title" gives "acme_title", and "eu_acme2" gives
     * "eu_acme_title". A flavor with no such run, such as "acme", gives "acme_title", the same as
     * prefixFlavorKey.
     */
    private fun matchFlavorKey(key: String): String {
        val sydalioKey: String

        when (flavorName) {
            "changers" -> sydalioKey = key
            else -> {
                // find() matches the first such run anywhere in the flavor rather than the whole
                // name, and the pattern is compiled again on each call.
                val pattern = Pattern.compile("([a-zA-Z]+)(\\d+)")
                val matcher = pattern.matcher(flavorName)
                if (matcher.find()) {
                    // Replaces the letters-and-digits part of the flavor with its letters followed by the key
                    sydalioKey = matcher.replaceFirst("$1_$key")
                } else {
                    sydalioKey = "${flavorName}_$key"
                }
            }
        }
        return sydalioKey
    }
}
