/*
 * Turns a list of custom activity specs into a RecyclerView list with up to two sections: featured
 * specs under a header built from the current category, then the other specs under a category
 * header. buildItems builds the flat row list in init and again in updateCategory, which stores
 * the category first so the headers can read it. Each row's view type is the ordinal of its
 * ItemType, and onCreateViewHolder maps that ordinal back to a layout and holder. onBindViewHolder
 * gives header rows the toolbar tint and passes activity rows to bindItem and then bindClicks.
 * setSelected records selection by adapter position in a SparseBooleanArray, and that state
 * controls whether the add control is shown.
 */
package com.zenrania.changers.view.customactivities.itemtypes

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.customactivities.itemtypes.CustomActivityListItem.ItemType
import com.zenrania.changers.view.customactivities.viewholders.CustomActivityViewHolder
import com.zenrania.changers.view.customactivities.viewholders.FeaturedHeaderViewHolder
import com.zenrania.changers.view.customactivities.viewholders.HeaderViewHolder
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator

/**
 * miscActivities is used only for the first build. Later lists arrive through updateCategory.
 */
class CustomActivitiesAdapter(
    miscActivities: List<CustomActivitySpec>,
    private val listener: Listener,
    private val resources: CategoryResources.CustomActivityTypeResources,
    private val translation: Translator
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        /**
         * The spec is nullable because it is forwarded straight from item.spec.
         */
        fun onItemClicked(spec: CustomActivitySpec?, position: Int)
        fun onInfoClicked(spec: CustomActivitySpec, position: Int)
        fun onItemLongClicked(spec: CustomActivitySpec, position: Int)
    }

    /**
     * Holds header rows and activity rows in display order. buildItems replaces the whole list and
     * does not edit it in place.
     */
    private var items: List<CustomActivityListItem> = emptyList()
    /**
     * Keys are adapter positions, and header rows count toward those positions. Rebuilding items
     * leaves the existing entries unchanged.
     */
    private val selectedStates: SparseBooleanArray = SparseBooleanArray()

    /**
     * Returns true for every row when the brand flavor highlights all items. Otherwise it is true
     * only for a non-null spec that is featured or has editorial content. It logs both flags on
     * every call.
     */
    open fun isHighlighted(
        item: CustomActivityListItem,
        holder: CustomActivityViewHolder
    ): Boolean {
        val cat = CustomActivitiesAdapter::class.simpleName
        ChangersLogger.logMessage(
            cat,
            "featured? ${item.spec?.featured} has editorial? ${item.spec?.hasEditorial()}"
        )
        val isFeatured = item.spec != null &&
                (item.spec.featured ||
                 item.spec.hasEditorial())
        return BrandFlavor.highlightsAllItems() || isFeatured
    }

    /**
     * Splits the specs into featured and regular groups while keeping their input order, and adds
     * each header only when its group is non-empty. For example, A(featured), B, C(featured) gives
     * [featured header, A, C, category header, B], and an empty input gives an empty list. It
     * sends no notification, so callers must do that.
     */
    fun buildItems(miscActivities: List<CustomActivitySpec>) {
        var updated = mutableListOf<CustomActivityListItem>()

        // split into pinned (featured)
        val pinnedItems: List<CustomActivityListItem> = miscActivities
            .filter { it.featured }
            .map(CustomActivityListItem.creator)

        // and regular (non-featured) lists
        val regularItems = miscActivities
            .filterNot { it.featured }
            .map(CustomActivityListItem.creator)

        if (pinnedItems.isNotEmpty()) {
            // The application context is used because no view context exists while the rows are
            // being built.
            updated.add(buildHeader(App.appContext))
            updated.addAll(pinnedItems)
        }

        if (regularItems.isNotEmpty()) {
            updated.add(buildCategoryHeader())
            updated.addAll(regularItems)
        }
        items = updated
    }

    /**
     * Most resource ids come from the injected CategoryResources. The unchecked icon and the QR
     * code icon are fixed drawables.
     */
    protected val tintColorRes: Int @ColorRes get()  = resources.toolbarColor
    @DrawableRes protected fun getFeaturedIcon() = resources.featuredInfoIcon
    @DrawableRes protected fun getDefaultIcon() = resources.infoIcon
    @DrawableRes protected fun getUncheckedIcon() = R.drawable.ic_check_unchecked
    @DrawableRes protected fun getCompletedIcon() = resources.checkIcon
    @DrawableRes protected fun getQrCodeIcon() = R.drawable.customactivity_qrcode
    protected val categoryFallbackRes: Int @StringRes get() = resources.headerText
    @StringRes protected fun getDefaultTitleRes() = resources.featuredHeaderText
    private var category: CustomActivityCategory? = null

    /**
     * This runs after category has been initialised to null, so the first build always uses the
     * fallback header texts.
     */
    init {
        buildItems(miscActivities)
    }

    override fun getItemCount() = items.size

    /**
     * onCreateViewHolder indexes ItemType.values() with this ordinal, so the two methods rely on
     * the same enum order.
     */
    override fun getItemViewType(position: Int) = items[position].type.ordinal

    /**
     * Holders are recycled, so the branch for specs without editorial content must clear listeners
     * left from an earlier row. In the editorial branch, a plain click on the text is reported
     * through onItemLongClicked. The add listener is set on every row, and positions are read when
     * the click happens.
     */
    protected fun bindClicks(item: CustomActivityListItem, holder: CustomActivityViewHolder) {
        val spec = item.spec
        if (spec != null && spec.hasEditorial()) {
            holder.setInfoClickListener {
                listener.onInfoClicked(spec, holder.bindingAdapterPosition)
            }
            holder.setTextClickListener {
                listener.onItemLongClicked(spec, holder.bindingAdapterPosition)
            }
        } else {
            // clear listeners from a previous binding
            holder.clearTextClickListener()
            holder.clearInfoClickListener()
        }
        holder.setAddClickListener {
            listener.onItemClicked(item.spec, holder.adapterPosition)
        }
    }

    /**
     * Build the header shown above the featured items
     */
    protected fun buildHeader(context: Context): CustomActivityListItem {
        // The choices run in this order. First, a "nutrition" slug on a non-default flavor gets
        // the translated featured title. Next, a group name with a description gives a featured
        // header, and a name alone gives a plain header. Next, the default flavor uses the
        // resource's header creator when it provides one. Otherwise the translated featured title
        // is used.
        val orgCreator = resources.newFeaturedHeader
        val featuredMainText = category?.featuredGroupName ?: ""
        val featuredDescription = category?.featuredGroupDescription ?: ""
        val nutrition = "nutrition".trim()
        // The slug is trimmed so that surrounding whitespace still matches. A null category gives
        // null here, which never equals "nutrition".
        val categoryName = category?.slug?.trim()
        if (nutrition == categoryName && !BrandFlavor.isDefaultFlavor()) {
            return CustomActivityListItem.newHeader(translation.getText(getDefaultTitleRes()))
        }

        // For example, a featured group name "Top" with a blank description fails this test and
        // falls to the plain header "Top".
        return if (featuredDescription.isNotBlank() && featuredMainText.isNotBlank()) {
            CustomActivityListItem.newFeaturedHeader(
                featuredMainText,
                featuredDescription, null
            )
        } else if (featuredMainText.isNotBlank()) {
            CustomActivityListItem.newHeader(featuredMainText)
        } else if (orgCreator != null && BrandFlavor.isDefaultFlavor()) {
            orgCreator(context)
        } else {
            CustomActivityListItem.newHeader(translation.getText(getDefaultTitleRes()))
        }
    }

    /**
     * Follows the same order as buildHeader but has no slug case and no creator. When the group
     * name is blank, it falls back to the translated headerText.
     */
    private fun buildCategoryHeader(): CustomActivityListItem {
        val text = category?.plainGroupName ?: ""
        val description = category?.plainGroupDescription ?: ""
        return if (description.isNotBlank() && text.isNotBlank()) {
            CustomActivityListItem.newFeaturedHeader(text, description)
        } else if (text.isNotBlank()) {
            CustomActivityListItem.newHeader(text)
        } else {
            CustomActivityListItem.newHeader(translation.getText(categoryFallbackRes))
        }
    }

    /**
     * Bind an item
     */
    private fun bindItem(item: CustomActivityListItem, holder: CustomActivityViewHolder) {
        val context = holder.itemView.context
        // Throws for header rows. It is reached only for ITEM rows, which newItem always creates
        // with a spec, and the assertion lets the lines below use item.spec directly.
        item.spec!!

        holder.setText(item.spec.name)
        holder.setInfoVisible(isHighlighted(item, holder))
        // The add control is shown only when this position was marked selected.
        holder.setAddVisible(isSelected(holder))
        holder.setLoadingColor(ContextCompat.getColor(context, tintColorRes))

        // load icon and tint it
        val iconRes = if (item.spec.featured)  { getFeaturedIcon() } else { getDefaultIcon() }
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_info)!!
        // The tint colour comes from the category slug of this spec, not from the adapter's
        // current category.
        val colour = ViewUtils.getContextColor(context, item.spec.customActivityCategory?.slug)
        var bannerIcon = ResourcesCompat.getDrawable(context.resources, iconRes, context.theme)!!
        // Matching constant states mean the chosen icon is the same resource as ic_info, so brand
        // icons from other resources keep their own colours.
        if (drawable.constantState == bannerIcon.constantState) {
            // only tint the default info icon
            DrawableCompat.setTint(bannerIcon, colour)
        }


        // A completed spec wins. Next, a QR code icon is used when the build enables the scanner
        // and usesQrCode is true, with null counting as false. Otherwise the unchecked icon is
        // shown.
        var statusIcon = if (item.spec.completed) {
            // tint this one to take the transparent ones into account
            ContextCompat.getDrawable(context, getCompletedIcon())!!.also {
                // MULTIPLY scales the icon's pixels by the colour and keeps the icon's alpha.
                it.colorFilter = PorterDuffColorFilter(colour, PorterDuff.Mode.MULTIPLY)
            }
        } else if (BuildConfig.ENABLE_QRCODE_SCANNER && item.spec.usesQrCode == true) {
            ContextCompat.getDrawable(context, getQrCodeIcon())!!
        } else {
            ContextCompat.getDrawable(context, getUncheckedIcon())!!
        }
        holder.setIcons(bannerIcon, statusIcon)
    }

    protected fun isSelected(holder: CustomActivityViewHolder): Boolean {
        // Positions that were never set count as unselected.
        return selectedStates.get(holder.bindingAdapterPosition, false)
    }

    /**
     * Update the category and rebuild the items
     */
    fun updateCategory(category: CustomActivityCategory?, miscActivities: List<CustomActivitySpec>) {
        // The category has to be stored before rebuilding, because both header builders read it. A
        // full change notification follows because the rows, their counts and their types may all
        // differ.
        this.category = category
        buildItems(miscActivities)
        notifyDataSetChanged()
    }

    /**
     * Set/unset the selected state of an item
     *
     * @param position index of the item
     * @param isSelected selected
     */
    fun setSelected(position: Int, isSelected: Boolean) {
        // Only this row is rebound, and the row list itself is not touched.
        selectedStates.put(position, isSelected)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every viewType comes from getItemViewType, so the index is always a valid ItemType.
        return when (ItemType.values()[viewType]) {
            ItemType.HEADER -> LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_customactivities_header,
                    parent,
                    false
                ).let {
                    HeaderViewHolder(it)
                }
            ItemType.HEADER_FEATURED -> LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_customactivities_headerfeatured,
                    parent,
                    false
                ).let {
                    FeaturedHeaderViewHolder(it)
                }
            ItemType.ITEM -> LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.item_customactivities,
                    parent,
                    false
                ).let {
                    CustomActivityViewHolder(it)
                }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // Both header holders get the toolbar tint resolved against the application context. The
        // else branch treats every other type as an activity row.
        if (getItemViewType(position) == ItemType.HEADER.ordinal) {
            (holder as HeaderViewHolder).bindItem(
                item,
                ContextCompat.getColor(App.appContext, tintColorRes)
            )
        } else if (getItemViewType(position) == ItemType.HEADER_FEATURED.ordinal) {
            (holder as FeaturedHeaderViewHolder).bindItem(
                item,
                ContextCompat.getColor(App.appContext, tintColorRes)
            )
        } else {
            val viewHolder = holder as CustomActivityViewHolder
            bindItem(item, viewHolder)
            bindClicks(item, viewHolder)
        }
    }

}
