/*
 * Binds a plain header row by giving its single text view the item's firstLine through the
 * imported helper. The view is looked up through containerView on every access.
 */
package com.zenrania.changers.view.customactivities.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.view.customactivities.itemtypes.CustomActivityListItem
import com.zenrania.changers.view.customviews.StyleableTextView
import kotlinx.android.extensions.LayoutContainer

class HeaderViewHolder(
    override val containerView: View
)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private val item_customactivitiesHeader_text: StyleableTextView
        get() = containerView.findViewById(R.id.item_customactivitiesHeader_text)

    fun bindItem(item: CustomActivityListItem, position: Int) {
        item_customactivitiesHeader_text.let { Sydalio.setText(it, item.firstLine) }
    }
}
