/*
 * Builds a static info screen of illustrated rows from parallel resource arrays. onCreate turns
 * the titles, colors, images and a description array into Item records. The description array is
 * chosen from four variants by App.weightUnit and App.distanceUnit. Once the view exists,
 * showItems inflates one item_home_info row per Item into co2BalanceListDescription and binds it
 * through ItemViewHolder. items is filled in onCreate and read in onViewCreated, so that order
 * must hold.
 */
package com.zenrania.changers.view.morescreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.InfoHomeBinding
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import kotlinx.android.extensions.LayoutContainer

class HomeInfoFragment : Hilt_HomeInfoFragment() {

    private lateinit var binding: InfoHomeBinding

    /**
     * lateinit, so it throws if read before onCreate has run loadItems.
     */
    private lateinit var items: List<Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadItems()
    }

    private fun loadItems() {
        items = mutableListOf<Item>().also {
            // Weight picks pound or gram arrays, and distance picks mile or km. Any weight unit
            // other than LB falls to the gram branch, and any distance other than MI to the km
            // branch. For example, LB with KM gives info_home_description_list_pound_km.
            val descriptionList = if (App.weightUnit == WeightUnit.LB) {
                if (App.distanceUnit == DistanceUnit.MI) {
                    Sydalio.getStringArray(resources, R.array.info_home_description_list_pound_mile)
                } else {
                    Sydalio.getStringArray(resources, R.array.info_home_description_list_pound_km)
                }
            } else {
                if (App.distanceUnit == DistanceUnit.MI) {
                    Sydalio.getStringArray(resources, R.array.info_home_description_list_gram_mile)
                } else {
                    Sydalio.getStringArray(resources, R.array.info_home_description_list_gram_km)
                }
            }
            val titles = Sydalio.getStringArray(requireActivity().resources, R.array.info_home_title_list)
            val colors = requireActivity().resources.getIntArray(R.array.info_home_color_list)
            val images = requireActivity().resources.obtainTypedArray(R.array.info_home_img_list)
            // The image array length sets the row count, and the other arrays are indexed in
            // parallel. Each must have at least that many entries or indexing throws; extra
            // entries are ignored. For example, 5 images and 6 titles give 5 items.
            for (index in 0 until images.length()) {
                val title = titles[index]
                val description = descriptionList[index]
                // A default of 0 is returned for an entry that holds no resource.
                val drawable = images.getResourceId(index, 0)
                val color = colors[index]
                it += Item(title, description, drawable, color)
            }
            // The TypedArray is recycled only after every id has been read out of it.
            images.recycle()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = InfoHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Fires on every start, so returning to this screen reports again.
        analytics.onResult("help.co2")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showItems()
        bindTitle()
    }

    private fun showItems() {
        // The header text depends only on the weight unit, while the row descriptions also depend
        // on the distance unit.
        Sydalio.setText(binding.infoHomeDescription, translator.translate(if (App.weightUnit == WeightUnit.LB) R.string.info_home_description_pound else R.string.info_home_description_kg))
        var inflater = LayoutInflater.from(context)
        items.forEach { item ->
            val itemViewHolder = ItemViewHolder(inflater.inflate(R.layout.item_home_info, binding.co2BalanceListDescription, false))
            binding.co2BalanceListDescription.addView(itemViewHolder.containerView)
            itemViewHolder.bind(item)
        }
    }

    private fun bindTitle() {
        Sydalio.setText(binding.fragmentInfoHomeTitle, translator.translate(R.string.info_home_title))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * drawable is a resource id, and color is the packed int read by getIntArray.
     */
    protected data class Item(
            val title: String,
            val description: String,
            @DrawableRes val drawable: Int,
            val color: Int
    )

    /**
     * Used as a plain row holder with no adapter. Child views are looked up by id on each bind.
     */
    protected class ItemViewHolder(
            override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(item: Item) {
            containerView.findViewById<TextView>(R.id.info_home_item_title).apply {
                Sydalio.setText(this, item.title)
            }
            containerView.findViewById<TextView>(R.id.info_home_item_text).apply {
                Sydalio.setText(this, item.description)
                // The color tints only the description; the title keeps its layout color.
                setTextColor(item.color)
            }
            containerView.findViewById<ImageView>(R.id.info_home_item_img).apply {
                this.load(item.drawable) {}
            }

        }
    }

    companion object {
        private const val TAG = "HomeInfoFragment"
    }
}
