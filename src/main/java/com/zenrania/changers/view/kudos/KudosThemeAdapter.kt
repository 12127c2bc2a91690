/*
 * Shows kudos themes as a single-choice list in which each row loads the theme image and name. The
 * selected row is tinted with the primary color. A tap moves selectedPosition, redraws the old and
 * new rows through notifyItemChanged and reports the theme to listener.
 */
package com.zenrania.changers.view.kudos

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import coil.load
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.view.shared.ViewUtils

class KudosThemeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Only assigning a new list refreshes the view, so changing the list in place does not notify
   * the adapter.
   */
  var themes = arrayListOf<KudosTheme>()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  var listener: OnThemeSelectedListener? = null

  /**
   * Starts at 0, so the first theme is highlighted before any tap.
   */
  var selectedPosition = 0

  override fun getItemCount() = themes.size

  class KudosThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val frame: View = itemView.findViewById(R.id.kudos_pickthemeitem_frame)
    val image: ImageView = itemView.findViewById(R.id.kudos_pickthemeitem_image)
    val text: TextView = itemView.findViewById(R.id.kudos_pickthemeitem_text)
  }

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(
        R.layout.kudos_picktheme_item,
        parent,
        false
    )
    return KudosThemeViewHolder(itemView)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as KudosThemeViewHolder).also {
      themes[position].also { theme ->
        it.image.load(theme.imageUrl)
        // Prefers localizedName, then name, and uses an empty string when both are null.
        Sydalio.setText(it.text, theme.localizedName ?: theme.name ?: "")
        holder.itemView.setOnClickListener {
          (listOf(position, selectedPosition)).also {
            selectedPosition = position
            it.filter { it >= 0 }.forEach {
              notifyItemChanged(it)
              listener?.onThemeSelected(theme)
            }
          }
        }

        if (position == selectedPosition) {
          holder.frame.setBackgroundColor(
              ViewUtils.getPrimaryColor(
                  holder.frame.context
              )
          )
        } else {
          holder.frame.setBackgroundColor(Color.TRANSPARENT)
        }
      }
    }
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    (holder as KudosThemeViewHolder).also {
      it.image.clear()
      Sydalio.setText(it.text, "")
      // Replaces the bound handler with a no-op so a recycled row keeps no lambda for its old
      // theme and position.
      holder.itemView.setOnClickListener(NoOpClickListener)
    }
  }

  interface OnThemeSelectedListener {
    fun onThemeSelected(theme: KudosTheme)
  }
}
