package com.zenrania.commonclient.stylesheet

import android.content.Context
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.commonclient.R
import org.json.JSONObject

/**
 * The app's stylesheet, shipped as res/raw/stylesheet.json: an object of selectors (".topnav",
 * "color", ...), each an object of properties ("text-color": "#003781", "text-size": "16").
 * [init] reads it once; a selector the sheet lacks gives an empty stylesheet.
 */
object Stylesheets {

    @Volatile
    private var selectors: Map<String, Stylesheet>? = null

    @JvmStatic
    fun init(context: Context) {
        if (selectors != null) return
        synchronized(this) {
            if (selectors == null) {
                val text = context.applicationContext.resources.openRawResource(R.raw.stylesheet)
                    .bufferedReader().use { it.readText() }
                selectors = parse(text)
            }
        }
    }

    fun parse(json: String): Map<String, Stylesheet> {
        val root = JSONObject(json)
        return root.keys().asSequence().associateWith { selector ->
            val properties = root.getJSONObject(selector)
            Stylesheet(properties.keys().asSequence().associateWith { properties.getString(it) })
        }
    }

    /**
     * Parses inline declarations: "name: value" pairs separated by ';'. A name may hold a state
     * ("text-color:active: #fff"), so the value starts after the last ':'.
     */
    fun parseDeclarations(declarations: String): Stylesheet = Stylesheet(
        declarations.split(';')
            .filter { it.contains(':') }
            .associate { it.substringBeforeLast(':').trim() to it.substringAfterLast(':').trim() }
    )

    @JvmStatic
    fun getStylesheet(selector: String): Stylesheet {
        val loaded = checkNotNull(selectors) { "Stylesheets.init(context) has not run" }
        return loaded[selector] ?: Stylesheet(emptyMap())
    }

    @JvmStatic
    fun forSelector(selector: String): Stylesheet = getStylesheet(selector)
}
