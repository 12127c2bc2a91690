package com.zenrania.commonclient.stylesheet

import com.zenrania.changers.domain.model.theming.Stylesheet

/**
 * What a styleable view is styled by: its class names, looked up in [Stylesheets] and merged in
 * order (a later class wins), and its inline declarations, which win over all classes.
 */
class StyleInfo(vararg classNames: String) {

    private var classNames: List<String> = classNames.toList()

    var inline: Stylesheet = Stylesheet(emptyMap())

    fun setClassNames(names: List<String>) {
        classNames = names
    }

    val stylesheet: Stylesheet
        get() = classNames
            .fold(Stylesheet(emptyMap())) { merged, name -> merged.merge(Stylesheets.getStylesheet(name)) }
            .merge(inline)

    fun attributes(): Map<String, String> = stylesheet.styles
}
