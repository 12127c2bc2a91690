/*
 * Binds one custom-activity row in a RecyclerView: a text label, an info icon, and an add icon
 * that shares its slot with a loading spinner. Callers set the text, icons, visibility and click
 * handlers for each row through the setters. Each handler is wrapped in FunctionClickListener. The
 * clear methods drop a handler so a reused row does not keep the previous item's one.
 */
package com.zenrania.changers.view.customactivities.viewholders

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.R
import com.zenrania.changers.view.customviews.StyleableTextView
import kotlinx.android.extensions.LayoutContainer

class CustomActivityViewHolder(
    override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Each of these getters calls findViewById on containerView at every access, so no reference
     * is cached. A missing id would only fail when the property is read, not at construction.
     */
    private val item_customactivities_info: AppCompatImageView
        get() = containerView.findViewById(R.id.item_customactivities_info)
    private val item_customactivities_add: AppCompatImageView
        get() = containerView.findViewById(R.id.item_customactivities_add)
    private val item_customactivities_addloading: ProgressBar
        get() = containerView.findViewById(R.id.item_customactivities_addloading)
    private val item_customactivities_text: StyleableTextView
        get() = containerView.findViewById(R.id.item_customactivities_text)

    fun setAddVisible(visible: Boolean) {
        val loadingAlpha: Int
        val alpha: Int
        if (visible) {
            alpha = View.INVISIBLE
            loadingAlpha = View.VISIBLE
        } else {
            alpha = View.VISIBLE
            loadingAlpha = View.INVISIBLE
        }
        item_customactivities_add.visibility = alpha
        item_customactivities_addloading.visibility = loadingAlpha
    }

    fun setInfoVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
        item_customactivities_info.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setInfoClickListener(listener: (View) -> Unit) {
        item_customactivities_info.setOnClickListener(FunctionClickListener(listener))
    }

    fun clearInfoClickListener() {
        // Passing null removes the handler, but Android's setOnClickListener does not reset the
        // view's clickable flag, so the view stays clickable.
        item_customactivities_info.setOnClickListener(null)
    }

    fun setText(text: String) {
        item_customactivities_text.text = text
    }

    fun setTextClickListener(listener: (View) -> Unit) {
        item_customactivities_text.setOnClickListener(FunctionClickListener(listener))
    }

    fun clearTextClickListener() {
        item_customactivities_text.setOnClickListener(null)
    }

    fun setAddClickListener(myListener: (View) -> Unit) {
        item_customactivities_add.setOnClickListener(FunctionClickListener(myListener))
    }

    fun setIcons(infoTintIcon: Drawable, addTintIcon: Drawable) {
        item_customactivities_info.setImageDrawable(infoTintIcon)
        item_customactivities_add.setImageDrawable(addTintIcon)
    }

    fun setLoadingColor(color: Int) {
        // MULTIPLY multiplies each pixel of the spinner by color, so white parts take the colour
        // fully and darker parts stay darker.
        item_customactivities_addloading.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}
