/*
 * Looks up the child views of one third-party app row once, at construction, so listeners such as
 * the setting check listeners can read the checkbox without repeated lookups.
 */
package com.zenrania.changers.view.settings

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zenrania.changers.allianz.R

class ThirdPartyViewHolder(val itemView: View){
    val nameView : TextView = itemView.findViewById(R.id.third_part_app_name)
    val descriptionView : TextView = itemView.findViewById(R.id.third_part_description)
    val checkBox : CheckBox = itemView.findViewById(R.id.third_part_checkbox)
    val infoButton : ImageButton = itemView.findViewById(R.id.third_part_info_icon)
    /**
     * Nullable, unlike most fields here, so a row layout without an icon view still binds; callers
     * must handle null.
     */
    val iconView: ImageView? = itemView.findViewById(R.id.third_part_icon)
    private val descriptionImageView : ImageView? = itemView.findViewById(R.id.third_part_descriptionImage)
    val progressBar : ProgressBar = itemView.findViewById(R.id.third_part_progress)

}
