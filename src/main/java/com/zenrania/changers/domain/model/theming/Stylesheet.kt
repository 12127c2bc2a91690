package com.zenrania.changers.domain.model.theming

data class Stylesheet(
    val styles: Map<String, String>
) {

    fun getStyle(s: String): String? = styles[s]

    /**
     * Entries from s override matching keys; a new stylesheet is returned and this one stays
     * unchanged.
     */
    fun merge(s: Stylesheet): Stylesheet {
        val currentStyles: MutableMap<String, String> = styles.toMutableMap()

        s.styles.forEach {
            currentStyles[it.key] = it.value
        }

        return Stylesheet(currentStyles)
    }
}
