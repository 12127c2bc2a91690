package com.zenrania.commonclient.stylesheet

import com.zenrania.changers.domain.model.theming.Colour

/**
 * Colours of a stylesheet selector, for views that are not styleable views themselves. The
 * selector must define the property: a missing one throws IllegalStateException.
 */
object ColourResolver {

    /** The selector's "background-color". */
    @JvmStatic
    fun resolve(selector: String): Colour = colour(selector, "background-color")

    @JvmStatic
    fun getBackgroundColour(selector: String): Colour = resolve(selector)

    /** The selector's "icon-color", the tint of its icons. */
    @JvmStatic
    fun getTintColour(selector: String): Colour = colour(selector, "icon-color")

    private fun colour(selector: String, property: String): Colour {
        val value = checkNotNull(Stylesheets.getStylesheet(selector).getStyle(property)) {
            "$selector has no $property"
        }
        return Colour.parse(value)
    }
}
