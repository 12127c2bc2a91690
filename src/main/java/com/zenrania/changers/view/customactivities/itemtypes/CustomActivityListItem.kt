/*
 * Immutable row model for CustomActivitiesAdapter, holding a row type, an optional spec, two text
 * lines and an optional drawable. The constructor is private, so rows come only from the companion
 * factory. Header rows carry text and no spec. Activity rows carry their spec with empty text and
 * no drawable.
 */
package com.zenrania.changers.view.customactivities.itemtypes

import android.graphics.drawable.Drawable
import com.zenrania.changers.domain.model.activity.CustomActivitySpec

class CustomActivityListItem private constructor(
    val type: ItemType, val spec: CustomActivitySpec?,
    firstLine: String, secondLine: String,
    drawable: Drawable?
) {
    enum class ItemType {
        HEADER, // header row
        HEADER_FEATURED, // header + logo
        ITEM // custom activity spec
    }

    val firstLine: String
    val secondLine: String
    val drawable: Drawable?

    companion object ListItemFactory {
        // A ready-made function reference, so spec lists can be mapped directly into rows.
        val creator =
            { it: CustomActivitySpec -> newItem(it) }

        fun newHeader(text: String): CustomActivityListItem {
            return CustomActivityListItem(
                ItemType.HEADER, null, text, "", null
            )
        }

        // With the defaults, the second line is empty and there is no drawable.
        fun newFeaturedHeader(
            firstLine: String,
            secondLine: String = "",
            drawable: Drawable? = null
        ): CustomActivityListItem {
            return CustomActivityListItem(
                ItemType.HEADER_FEATURED, null, firstLine, secondLine, drawable
            )
        }

        // This is the only factory that sets a spec, so every ITEM row has a non-null spec.
        fun newItem(activity: CustomActivitySpec): CustomActivityListItem {
            return CustomActivityListItem(
                ItemType.ITEM, activity, "", "", null
            )
        }
    }

    /**
     * Copies the constructor parameters into the read-only properties declared above.
     */
    init {
        this.firstLine = firstLine
        this.secondLine = secondLine
        this.drawable = drawable
    }
}
