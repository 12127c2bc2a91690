/*
 * Binds a featured header row from a CustomActivityListItem. The first line of text is always set,
 * the second line only when it has content, and the item's drawable becomes the icon. Text is set
 * through the imported helper's setText rather than by direct assignment.
 */
package com.zenrania.changers.view.customactivities.viewholders

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.view.customactivities.itemtypes.CustomActivityListItem
import com.zenrania.changers.view.customviews.StyleableTextView
import kotlinx.android.extensions.LayoutContainer

class FeaturedHeaderViewHolder(
    override val containerView: View
)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private val item_customactivitiesFeaturedHeader_textline1: StyleableTextView
        get() = containerView.findViewById(R.id.item_customactivitiesFeaturedHeader_textline1)
    private val item_customactivitiesFeaturedHeader_textline2: StyleableTextView
        get() = containerView.findViewById(R.id.item_customactivitiesFeaturedHeader_textline2)
    private val item_customactivitiesFeaturedHeader_icon: AppCompatImageView
        get() = containerView.findViewById(R.id.item_customactivitiesFeaturedHeader_icon)

    fun bindItem(item: CustomActivityListItem, position: Int) {
        item_customactivitiesFeaturedHeader_textline1.let { Sydalio.setText(it, item.firstLine) }
        // TextUtils.isEmpty is true for both null and "", so either case hides the second line
        // with GONE and leaves no space for it. The else branch makes it VISIBLE again, which a
        // reused row that had hidden it needs.
        if (TextUtils.isEmpty(item.secondLine)) {
            item_customactivitiesFeaturedHeader_textline2.visibility = View.GONE
        } else {
            item_customactivitiesFeaturedHeader_textline2.visibility = View.VISIBLE
            item_customactivitiesFeaturedHeader_textline2.let { Sydalio.setText(it, item.secondLine) }
        }
        item_customactivitiesFeaturedHeader_icon.setImageDrawable(item.drawable)
    }
}
