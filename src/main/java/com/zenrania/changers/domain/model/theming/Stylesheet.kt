/*
 * Holds style properties as a read-only map from key to value. Every lookup method returns the map
 * entry, or null when the key is absent.
 */
package com.zenrania.changers.domain.model.theming

data class Stylesheet(
    val styles: Map<String, String>
) {

    fun getStyle(s: String): String? = styles[s]

    // The names the callers read a property by.
    fun getProperty(s: String): String? = styles[s]
    fun property(s: String): String? = styles[s]
    fun getValue(s: String): String? = styles[s]
    fun value(s: String): String? = styles[s]
    fun valueFor(s: String): String? = styles[s]
    fun properties(): Map<String, String> = styles

    /**
     * Returns a new sheet and leaves both inputs unchanged; on duplicate keys the argument's value
     * wins.
     */
    fun merge(s: Stylesheet): Stylesheet {
        val currentStyles: MutableMap<String, String> = styles.toMutableMap()

        s.styles.forEach {
            currentStyles[it.key] = it.value
        }

        return Stylesheet(currentStyles)
    }
}
