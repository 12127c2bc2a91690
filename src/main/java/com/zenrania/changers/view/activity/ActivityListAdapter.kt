/*
 * Feeds a RecyclerView with month separator rows and day rows of tracked transactions, taken from
 * the public mutable items list. getItemViewType maps a month to -1 and a day to its totalCount.
 * onCreateViewHolder then inflates a day holder with exactly that many child rows, so a reused
 * holder always has one child per entry. onBindViewHolder passes each row to bindMonthHeader or
 * bindActivityHeader, which fill in totals, icons, CO2 colour and durations using the Translator
 * and CategoryResources. Day rows with more than one entry collapse behind a header, and each
 * row's expanded flag is kept per adapter position in expandedStates.
 */
package com.zenrania.changers.view.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.format.DateUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isLotteryPurchased
import com.zenrania.changers.domain.model.tracking.isVoucherPurchased
import com.zenrania.changers.view.activity.ActivityListAdapter.AdapterViewHolder.ActivityHeaderViewHolder
import com.zenrania.changers.view.activity.ActivityListAdapter.AdapterViewHolder.ChildViewHolder
import com.zenrania.changers.view.activity.ActivityListAdapter.AdapterViewHolder.SeparatorViewHolder
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator

import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.YearMonth
import org.joda.time.format.DateTimeFormat

import java.util.concurrent.TimeUnit

class ActivityListAdapter(
    private val prefs: UserPreferences,
    val items: MutableList<ListItem>,
    private val translation: Translator
) : RecyclerView.Adapter<ActivityListAdapter.AdapterViewHolder>() {

    companion object {
        /**
         * Tag for the child-count log written on each read of totalCount.
         */
        val TAG = "ActivityListAdapter"

        /**
         * Joda pattern with the abbreviated weekday and the day of month, used by formatDate for
         * dates older than yesterday.
         */
        private val dayFormatter = DateTimeFormat.forPattern("E, d")

        /**
         * Display order of custom activity category slugs, where a slug's index is its sort key. A
         * slug not in this list gets index -1 and so sorts ahead of every listed one.
         */
        private val categoryOrder = arrayOf(
            "nutrition",
            "medical",
            "conscious_living",
            "sport",
            "safety"
        )

        /**
         * Orders slugs by their categoryOrder index, and a null first value counts as greater, so
         * nulls move to the end. Example: sport (3) against medical (1) gives 2, so medical comes
         * first.
         */
        private val categoryComparator = object : Comparator<String> {
            override fun compare(first: String?, second: String?) = when {
                first == null -> 1
                second == null -> -1
                else -> categoryOrder.indexOf(first) - categoryOrder.indexOf(second)
            }
        }

        /**
         * Same ordering as categoryComparator, but it reads the slug through each transaction's
         * custom activity. A transaction with a null anywhere in that chain is ranked last.
         */
        private val transactionComparator = object : Comparator<Transaction> {
            override fun compare(first: Transaction?, second: Transaction?) = when {
                first?.entity?.customActivity?.category?.slug == null -> 1
                second?.entity?.customActivity?.category?.slug == null -> -1
                else -> categoryOrder.indexOf(first!!.entity?.customActivity?.category?.slug!!) -
                        categoryOrder.indexOf(second!!.entity?.customActivity?.category?.slug!!)
            }
        }

        /**
         * Order in which mobility type icons are picked for the day header's icon strip.
         */
        private val transactionTypeOrder = arrayOf(
            TransactionType.ACTIVITY_RUNNING,
            TransactionType.ACTIVITY_WALKING,
            TransactionType.ACTIVITY_CYCLING,
            TransactionType.ACTIVITY_PUBLIC_TRANSPORT,
            TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
            TransactionType.ACTIVITY_CAR,
            TransactionType.ACTIVITY_AIRPLANE
        )

        /**
         * Orders transaction types by their index in transactionTypeOrder. Unlisted types get -1
         * and come first, and a null first value goes last.
         */
        private val transactionTypeComparator = object : Comparator<TransactionType> {
            override fun compare(first: TransactionType?, second: TransactionType?) = when {
                first == null -> 1
                second == null -> -1
                else -> transactionTypeOrder.indexOf(first) - transactionTypeOrder.indexOf(second)
            }
        }

        /**
         * Builds a day-row holder with size child rows, where size is the view type, which is the
         * day's totalCount. Each child is inserted at layout position 1, so later children sit
         * above earlier ones on screen while childViews keeps creation order. bindActivityHeader
         * indexes childViews, not layout positions.
         */
        private fun createActivityHeaderViewHolder(
            group: ViewGroup,
            size: Int
        ): ActivityHeaderViewHolder {
            val inflater = LayoutInflater.from(group.context)
            val view = inflater.inflate(R.layout.item_activitylist, group, false)
            val holder = ActivityHeaderViewHolder(view)
            for (i in 0 until size) {
                val child = inflater.inflate(R.layout.item_activitylist_child, holder.itemLayout, false)
                val childHolder = ChildViewHolder(child)
                val childParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                holder.itemLayout.addView(child, 1, childParams)
                holder.childViews.add(childHolder)
            }
            return holder
        }

        /**
         * Holder for a month separator row, which has view type -1.
         */
        private fun createSeparatorViewHolder(group: ViewGroup) =
            SeparatorViewHolder(
                LayoutInflater.from(group.context)
                    .inflate(R.layout.item_activitieslist_separator, group, false)
            )
    }

    /**
     * A list row is either a month summary or one day's grouped transactions, and data exposes its
     * payload without matching on the subtype.
     */
    sealed class ListItem {

        class MonthHeaderItem(override val data: MonthSummary) : ListItem() {

            /**
             * Totals for one month, held in vars with zero defaults so they can be filled in after
             * construction. A null period means no duration is shown.
             */
            class MonthSummary(
                val month: YearMonth,
                var co2Sum: Weight = Weight(0.0),
                var distance: Distance = Distance(0.0),
                var period: Period? = null
            )
        }

        class ActivitiesDayItem(override val data: DayActivities) : ListItem() {

            /**
             * One day's transactions split by kind, with mobility transactions grouped by type and
             * custom activities grouped by a string key.
             */
            class DayActivities(
                val date: LocalDate,
                val mobilityActivities: Map<TransactionType, List<Transaction>>,
                val vouchers: List<Transaction>,
                val trees: List<Transaction>,
                val kudos: List<Transaction>,
                val referrals: List<Transaction>,
                val customActivities: Map<String, List<Transaction>>,
                val period: Period?
            ) {
                /**
                 * Number of child rows the day needs: one per mobility type (not per transaction),
                 * plus one per voucher, tree, kudos, referral and custom activity transaction.
                 * Example: 3 walks, 1 car trip and 2 kudos give 2 + 2 = 4. This value also serves
                 * as the view type, and each read logs the custom activity count.
                 */
                val totalCount
                    get() = mobilityActivities.size +
                            vouchers.size +
                            kudos.size +
                            referrals.size +
                            trees.size +
                            customActivities.values.sumOf { it.size }.also { size ->
                                ChangersLogger.logMessage(
                                    TAG,
                                    "CHILDREN[$date] = $size"
                                )
                            }
            }
        }

        abstract val data: Any
    }

    sealed class AdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views of a month separator row.
         */
        class SeparatorViewHolder(itemView: View) : AdapterViewHolder(itemView) {
            val separatorText: TextView =
                itemView.findViewById(R.id.item_activitieslist_separator_text)
            val co2Text: TextView = itemView.findViewById(R.id.item_activitieslist_separator_co2)
            val activitiesAndDistanceText: TextView =
                itemView.findViewById(R.id.item_activitieslist_separator_activities_and_distance)
            val thumbView: ImageView = itemView.findViewById(R.id.item_activitieslist_separator_thumb)
            val durationText: TextView = itemView.findViewById(R.id.item_activitieslist_separator_duration)
        }

        /**
         * Day row made of a header with an icon strip, totals and an expand control, plus the
         * child rows added by createActivityHeaderViewHolder.
         */
        class ActivityHeaderViewHolder(itemView: View) : AdapterViewHolder(itemView) {
            val circlesLayout: LinearLayoutCompat =
                itemView.findViewById(R.id.item_activitieslist_header_circles)
            val expandIcon: ImageView = itemView.findViewById(R.id.item_activitieslist_header_expand)
            val distanceText: TextView =
                itemView.findViewById(R.id.item_activitieslist_header_distance)
            val co2Text: TextView = itemView.findViewById(R.id.item_activitieslist_header_co2)
            val thumbIcon: ImageView = itemView.findViewById(R.id.item_activitieslist_header_thumb)
            val dateText: TextView = itemView.findViewById(R.id.item_activitieslist_header_date)
            val durationText: TextView = itemView.findViewById(R.id.item_activitieslist_header_duration)
            val itemLayout: LinearLayoutCompat
                = itemView.findViewById(R.id.item_activitieslist_layout)
            val headerItem: View = itemView.findViewById(R.id.item_activitylist_headeritem)
            /**
             * Filled only when the holder is created, so its size equals the view type the holder
             * was made for.
             */
            val childViews = mutableListOf<ChildViewHolder>()

            private var expanded = false

            /**
             * Shows or hides all child rows together, and animates the expand arrow to 180 degrees
             * when open and 0 when closed.
             */
            fun setExpanded(expanded: Boolean, activitiesCount: Int) {
                this.expanded = expanded
                val visibility = if (expanded) View.VISIBLE else View.GONE
                childViews.forEach {
                    it.itemView.visibility = visibility
                }
                expandIcon.animate()
                    .rotation(if (this@ActivityHeaderViewHolder.expanded) 180f else 0f)
                    .start()
            }
        }

        /**
         * Holder for one child row inside a day row. It is not a RecyclerView.ViewHolder, so it
         * lives and is recycled together with its parent day holder.
         */
        class ChildViewHolder(val itemView: View) {
            val startMargin: View =
                itemView.findViewById(R.id.item_activitieslist_child_startmargin)
            val icon = itemView.findViewById<ImageView>(R.id.item_activitieslist_child_icon)
            val topLeftText = itemView.findViewById<TextView>(R.id.item_activitieslist_child_toplefttext)
            val topRightText = itemView.findViewById<TextView>(R.id.item_activitieslist_child_toprighttext)
            val bottomRightText = itemView.findViewById<TextView>(R.id.item_activitieslist_child_bottomrighttext)
            val durationText: TextView = itemView.findViewById(R.id.item_activitieslist_child_duration)
        }
    }

    /**
     * Fills a month separator with the capitalised month name, net CO2, distance and period.
     */
    private fun bindMonthHeader(item: ListItem.MonthHeaderItem, holder: SeparatorViewHolder) {
        val cr = CategoryResources
        val monthSummary = item.data
        holder.separatorText.text = monthSummary.month.toString("MMMM").capitalize()
        // A negative sum is shown as emissions (emissions colour and thumbs-down), and zero or
        // positive as savings.
        val co2Colour = if (monthSummary.co2Sum.kg < 0) cr.emissionsColor else cr.savingsColor
        holder.co2Text.setTextColor(co2Colour)
        val thumbDrawable = ContextCompat.getDrawable(
            holder.itemView.context,
            if (monthSummary.co2Sum.kg < 0) R.drawable.ic_thumb_down else R.drawable.ic_thumb_up
        )
        // MULTIPLY tints the thumb drawable with the same colour as the CO2 text.
        thumbDrawable?.setColorFilter(co2Colour, PorterDuff.Mode.MULTIPLY)
        holder.thumbView.setImageDrawable(thumbDrawable)

        // Sums within 0.01 kg of zero are left blank. For example, 0.004 kg shows nothing while
        // 0.02 kg is formatted.
        val co2String = if (Math.abs(monthSummary.co2Sum.kg - 0.0) < 0.01) {
            ""
        } else {
            formatWeight(monthSummary.co2Sum)
        }
        // Under 0.01 km the distance and its bullet are hidden. Otherwise the formatted distance
        // fills the first slot of the bullet string and the second slot stays empty.
        val dstString = if (Math.abs(monthSummary.distance.kilometers) < 0.01) {
            ""
        } else {
            translation.formatWithUnit(
                R.string.s_s_bullet,
                formatDistance(monthSummary.distance),
                ""
            )
        }

        // A null period leaves the duration text blank.
        val durationString = monthSummary.period?.let {
            val formatted = ValueFormatter.agoFormatter(translation).print(it)
            Log.d(ActivityListAdapter::class.simpleName, "BOUND $formatted MINUTES")
            translation.formatWithUnit(R.string.s_bullet_s, formatted, "")
        } ?: ""

        holder.durationText.text = durationString

        holder.co2Text.text = co2String
        holder.activitiesAndDistanceText.text = dstString
    }

    /**
     * Binds a day row. With exactly one entry, the header is hidden and the first child stands
     * alone with the date. Otherwise the header shows the count, net CO2, up to three icons and an
     * expand toggle, and the children start hidden. In both cases the child rows are then filled
     * in a fixed order: mobility types, custom activities, kudos, referrals, trees, vouchers.
     */
    private fun bindActivityHeader(
        item: ListItem.ActivitiesDayItem,
        holder: ActivityHeaderViewHolder
    ) {
        val cr = CategoryResources
        // A single entry changes the layout and makes child rows show the day's period instead of
        // their own duration.
        val isSingleItem = item.data.totalCount == 1
        val firstChild = holder.childViews.getOrNull(0)

        // Successive stable sorts, so the last one (category order) is the primary key. Ties fall
        // back to net CO2 ascending, then to name in ActivityNameComparator's order. This list
        // drives both the header's category icons and the custom activity child rows.
        val customActivitiesList = item.data.customActivities
            .values
            .flatten()
            .sortedWith(ActivityNameComparator())
            .sortedWith(WeightComparator())
            .sortedWith(transactionComparator)


        // The header is hidden so the single child forms the whole row, every child after the
        // first is hidden, and the no-op listener replaces any earlier click handler.
        if (isSingleItem) {
            holder.headerItem.visibility = View.GONE
            holder.childViews.subList(1, holder.childViews.size)
                .forEach { it.itemView.visibility = View.GONE }

            holder.headerItem.setOnClickListener(NoOpClickListener)

            firstChild?.let { child ->
                child.itemView.visibility = View.VISIBLE
                child.startMargin.visibility = View.GONE
                child.itemView.setBackgroundColor(Color.WHITE)
                child.icon.scaleType = ImageView.ScaleType.FIT_START

                // The duration goes in the second slot of the bullet string. Without a period the
                // text becomes INVISIBLE, so it keeps its space.
                val duration = item.data.period?.run {
                    child.durationText.visibility = View.VISIBLE
                    val formatString = ValueFormatter.agoFormatter(translation).print(this)
                    Log.d(ActivityListAdapter::class.simpleName, "BOUND $formatString MINUTES")
                    translation.formatWithUnit(R.string.s_bullet_s,"", formatString)
                } ?: run {
                    child.durationText.visibility = View.INVISIBLE
                    ""
                }

                child.durationText.text = duration
                child.bottomRightText.text = formatDate(item.data.date)
            }
        } else {
            // Mobility transactions across all types, with the largest net CO2 first.
            val mobilityList = item.data.mobilityActivities.values.flatten()
                .sortedWith(WeightDescendingComparator())

            // A missing distance counts as 0 m.
            val dstSum = mobilityList.sumOf { it.entity?.distance?.toMeters() ?: 0.0 }
            Distance.fromMeters(dstSum)

            val mobilityCO2 = mobilityList.sumOf { it.getNetCO2().kg }
            val customCO2 = customActivitiesList.sumOf { it.getNetCO2().kg }
            val vouchersCO2 = item.data.vouchers.sumOf { it.co2Avoided?.kg ?: 0.0 }
            val kudosCO2 = item.data.kudos.sumOf { it.co2Avoided?.kg ?: 0.0 }
            val treeCO2 = item.data.trees.sumOf { it.co2Avoided?.kg ?: 0.0 }
            val referralCO2 = item.data.referrals.sumOf { it.co2Avoided?.kg ?: 0.0 }

            // Net CO2 for the day, where mobility and custom transactions use getNetCO2 and the
            // other kinds use co2Avoided, with null counted as 0.
            val co2Sum =
                mobilityCO2 + customCO2 + vouchersCO2 + kudosCO2 + treeCO2 + referralCO2
            val weightSum = Weight(co2Sum)

            // Mobility icons in transactionTypeOrder. Types without resources are dropped, and
            // toSet removes repeats while keeping order.
            val distinctMobilityIcons = item.data.mobilityActivities.keys
                .sortedWith(transactionTypeComparator)
                .mapNotNull { cr.activityResourcesFor(it)?.drawResActivity }
                .toSet()

            // Category icons follow categoryComparator applied to the slugs of the sorted custom
            // list.
            val distinctCategoryIcons = customActivitiesList
                .mapNotNull { it.entity?.customActivity?.category?.slug }
                .sortedWith(categoryComparator)
                .mapNotNull { cr.customCategoryForSlug(it)?.activityIcon }
                .toSet()

            // Each non-mobility kind adds at most one icon, however many transactions it has.
            val treeIcons = if (item.data.trees.isEmpty()) emptySet() else setOf(cr.treesIcon)
            val kudosIcons = if (item.data.kudos.isEmpty()) emptySet() else setOf(cr.kudosIcon)
            val referralIcons = if (item.data.referrals.isEmpty()) {
                emptySet()
            } else {
                setOf(cr.referralIcon)
            }
            val voucherIcons = if (item.data.vouchers.isEmpty()) {
                emptySet()
            } else {
                setOf(cr.voucherListIcon)
            }

            // Set union keeps first-seen order and drops duplicate resource ids, so icon priority
            // is kudos, referrals, trees, mobility, vouchers, then categories.
            val allIcons = kudosIcons +
                    referralIcons +
                    treeIcons +
                    distinctMobilityIcons +
                    voucherIcons +
                    distinctCategoryIcons

            // Resource id 0 is not a valid drawable id, so it is filtered out before loading.
            val filteredIcons: Set<Int> = allIcons.filter { it != 0 }.toSet()

            // The strip is cleared first because a recycled holder still carries the previous
            // day's icons.
            holder.circlesLayout.removeAllViews()
            // Only the first three icons are shown, and each is added at index 0, so the order on
            // screen is reversed. Example: kudos, walking, voucher appears as voucher, walking,
            // kudos.
            filteredIcons.take(3).forEach {
                val imageView = ImageView(holder.circlesLayout.context)
                imageView.scaleType = ImageView.ScaleType.FIT_START
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.circlesLayout.context,
                        it
                    )
                )
                imageView.adjustViewBounds = true
                val iconSize =
                    imageView.resources.getDimensionPixelSize(R.dimen.activity_list_icon)
                // Equal weights spread the icons evenly across the strip.
                val params = LinearLayout.LayoutParams(iconSize, iconSize)
                params.weight = 1f
                val iconMargin =
                    holder.circlesLayout.context.resources.getDimension(R.dimen.activitylist_iconmargin)
                        .toInt()
                params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin)
                params.gravity = Gravity.CENTER
                holder.circlesLayout.addView(imageView, 0, params)
            }

            holder.headerItem.visibility = View.VISIBLE

            // Plural string chosen by totalCount, with the count formatted as a whole number.
            holder.distanceText.text =
                translation.formatRange(
                    R.plurals.s_activities,
                    item.data.totalCount,
                    NumberFormatter.formatWholeInt(item.data.totalCount)
                )

            // The header prints the period without a bullet, and a null period leaves it blank.
            val duration = item.data.period?.run {
                ValueFormatter.agoFormatter(translation).print(this)
            } ?: ""

            holder.durationText.text = duration

            // Negative net CO2 gets emissions styling and positive gets savings styling, while
            // exactly zero hides both the thumb and the text.
            if (weightSum.kg < 0) {
                holder.thumbIcon.visibility = View.VISIBLE
                holder.co2Text.visibility = View.VISIBLE
                holder.co2Text.setTextColor(cr.emissionsColor)
                val thumbDrawable = ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.ic_thumb_down
                )
                thumbDrawable?.setColorFilter(cr.emissionsColor, PorterDuff.Mode.MULTIPLY)
                holder.thumbIcon.setImageDrawable(thumbDrawable)
            } else if (weightSum.kg > 0) {
                holder.thumbIcon.visibility = View.VISIBLE
                holder.co2Text.visibility = View.VISIBLE
                holder.co2Text.setTextColor(cr.savingsColor)

                val thumbDrawable =
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_thumb_up)
                thumbDrawable?.setColorFilter(cr.savingsColor, PorterDuff.Mode.MULTIPLY)
                holder.thumbIcon.setImageDrawable(thumbDrawable)
            } else {
                holder.thumbIcon.visibility = View.GONE
                holder.co2Text.visibility = View.GONE
            }

            // formatWeight returns empty text for exactly 0 kg.
            holder.co2Text.text = formatWeight(weightSum)

            // All children start collapsed, and the stored state checked below may reopen them.
            holder.childViews.forEach { it.itemView.visibility = View.GONE }

            // Flips the stored flag for the holder's position, treating a missing entry as
            // collapsed, and applies it. The position is read at click time, not at bind time.
            val toggleExpanded: (View) -> Unit = {
                val expanded = expandedStates[holder.adapterPosition] != true
                expandedStates[holder.adapterPosition] = expanded
                holder.setExpanded(expanded, item.data.totalCount)
            }

            holder.headerItem.setOnClickListener(toggleExpanded)

            holder.expandIcon.setOnClickListener(toggleExpanded)

            holder.dateText.text = formatDate(item.data.date)

            // Multi-entry rows give the first child a start margin, no background and no date, the
            // opposite of the single-entry styling.
            firstChild?.startMargin?.visibility = View.VISIBLE
            firstChild?.itemView?.background = null
            firstChild?.bottomRightText?.text = ""

            // Reopens the row if its position was last left expanded.
            if (expandedStates[holder.adapterPosition] == true) {
                holder.setExpanded(true, item.data.totalCount)
            }
        }

        holder.expandIcon.rotation = 0f
        // Next free slot in childViews. Each section below advances it by the rows it filled, and
        // together the sections fill exactly totalCount rows, the holder's child count.
        var index = 0

        // Mobility
        item.data.mobilityActivities.forEach {
            // One child per mobility type, showing that type's transactions summed.
            val child = holder.childViews[index]
            val context = child.itemView.context

            // Net CO2 and distance over all transactions of this type. The CO2 text is INVISIBLE
            // at zero, so the row keeps its layout.
            val activityCO2 = Weight(it.value.sumOf { it.getNetCO2().kg })
            val dstSum = Distance.fromMeters(it.value.sumOf { it.entity?.distance?.toMeters() ?: 0.0 })

            if (activityCO2.kg < 0) {
                child.topRightText.visibility = View.VISIBLE
                child.topRightText.setTextColor(cr.emissionsColor)
            } else if (activityCO2.kg > 0) {
                child.topRightText.visibility = View.VISIBLE
                child.topRightText.setTextColor(cr.savingsColor)
            } else {
                child.topRightText.visibility = View.INVISIBLE
            }

            child.topRightText.text = formatWeight(activityCO2)
            child.topLeftText.text = formatDistance(dstSum)
            child.icon.setImageDrawable(cr.drawableForActivity(context, it.key))

            // Entity durations are summed in seconds and converted to a Period. For example, 600 s
            // + 900 s = 1500 s becomes 25 minutes, and a total of 0 gives no duration.
            val totalDuration = it.value.sumOf { it.entity?.duration ?: 0L }
            val duration = if (totalDuration > 0) {
                Duration(TimeUnit.SECONDS.toMillis(totalDuration)).toPeriod()
            } else {
                null
            }

            // A single-entry day shows the day's period instead of the summed duration.
            val durationString = (if (isSingleItem) item.data.period else duration)?.run {
                child.durationText.visibility = View.VISIBLE
                val formatString = ValueFormatter.agoFormatter(translation).print(this)
                translation.formatWithUnit(R.string.s_bullet_s,"", formatString)
            } ?: run {
                child.durationText.visibility = View.INVISIBLE
                ""
            }
            child.durationText.text = durationString
            index++
        }

        // Custom activities
        customActivitiesList.forEach {
            // One child per custom activity transaction, in customActivitiesList order.
            val child = holder.childViews[index]
            val context = child.itemView.context

            val co2 = it.getNetCO2()

            if (co2.kg < 0) {
                child.topRightText.visibility = View.VISIBLE
                child.topRightText.setTextColor(cr.emissionsColor)
            } else if (co2.kg > 0) {
                child.topRightText.visibility = View.VISIBLE
                child.topRightText.setTextColor(cr.savingsColor)
            } else {
                // Zero CO2 hides the text with GONE here, unlike INVISIBLE for mobility rows.
                child.topRightText.visibility = View.GONE
            }

            val categorySlug = it.entity?.customActivity?.category?.slug
            // The title falls back from activity name to category slug to transaction id, then to
            // empty text.
            val titleString = it.entity?.customActivity?.name ?: categorySlug ?: it.id?.toString() ?: ""
            child.topLeftText.text = titleString
            child.topRightText.text = formatWeight(co2)

            // Without a slug the icon drawable is cleared to null.
            child.icon.setImageDrawable(
                categorySlug?.run {
                    cr.drawableForSlug(context, this)
                }
            )

            // Only a positive per-transaction duration, in seconds, becomes a Period.
            val duration = it.duration?.toLong()?.takeIf { duration ->
                duration > 0
            }?.run {
                Duration(TimeUnit.SECONDS.toMillis(this)).toPeriod()
            }

            val durationString = (if (isSingleItem) item.data.period else duration)?.run {
                child.durationText.visibility = View.VISIBLE
                val formatString = ValueFormatter.agoFormatter(translation).print(this)
                Log.d(ActivityListAdapter::class.simpleName, "BOUND $formatString MINUTES")
                translation.formatWithUnit(R.string.s_bullet_s,"", formatString)
            } ?: run {
                child.durationText.visibility = View.INVISIBLE
                ""
            }
            child.durationText.text = durationString

            index++
        }

        // Kudos
        val kudosCount = item.data.kudos.size
        // Kudos rows start at index, offset by each kudos' position i in its list.
        if (kudosCount > 0) {
            val kudosIcon = cr.kudosIcon
            item.data.kudos.forEachIndexed { i, it ->
                val child = holder.childViews[i + index]
                child.topRightText.visibility = View.VISIBLE
                // Multi-entry rows hide the duration for this kind, while a single entry keeps
                // what the first-child setup set.
                if (!isSingleItem) child.durationText.visibility = View.INVISIBLE
                child.icon.setImageResource(kudosIcon)
                // A null co2Avoided gives empty text, and the colour logic treats it as 0, which
                // shows savings colour.
                child.topRightText.text = formatWeight(it.co2Avoided)
                val co2 = it.co2Avoided?.kg ?: 0.0
                child.topRightText.setTextColor(if (co2 < 0) cr.emissionsColor else cr.savingsColor)
                child.topLeftText.text =
                    ValueFormatter.parseHtml(translation.formatSingle(R.string.activityList_kudosReceived))
            }
            index += kudosCount
        }

        // Referrals
        val referralsCount = item.data.referrals.size
        // Referral rows follow the same pattern as kudos, with the referral icon and reward text.
        if (referralsCount > 0) {
            val referralsIcon = cr.referralIcon
            item.data.referrals.forEachIndexed { i, it ->
                val child = holder.childViews[i + index]
                child.topRightText.visibility = View.VISIBLE
                if (!isSingleItem) child.durationText.visibility = View.INVISIBLE
                child.icon.setImageResource(referralsIcon)
                child.topRightText.text = formatWeight(it.co2Avoided)
                val co2 = it.co2Avoided?.kg ?: 0.0
                child.topRightText.setTextColor(if (co2 < 0) cr.emissionsColor else cr.savingsColor)
                child.topLeftText.text =
                    ValueFormatter.parseHtml(
                        translation.formatSingle(
                            R.string.activityList_referralsReward
                        )
                    )
            }
            index += referralsCount
        }

        // Trees
        val treesCount = item.data.trees.size
        // Planted-tree rows follow the same pattern, with the tree icon and tree text.
        if (treesCount > 0) {
            val treeIcon = cr.treesIcon
            item.data.trees.forEachIndexed { i, it ->
                val child = holder.childViews[i + index]
                child.topRightText.visibility = View.VISIBLE
                if (!isSingleItem) child.durationText.visibility = View.INVISIBLE
                child.icon.setImageResource(treeIcon)
                child.topRightText.text = formatWeight(it.co2Avoided)
                val co2 = it.co2Avoided?.kg ?: 0.0
                child.topRightText.setTextColor(if (co2 < 0) cr.emissionsColor else cr.savingsColor)
                child.topLeftText.text =
                    ValueFormatter.parseHtml(
                        translation.formatSingle(
                            R.string.activityList_treePlanted
                        )
                    )
            }
            index += treesCount
        }

        // Vouchers
        val vouchersCount = item.data.vouchers.size
        // Vouchers are the last section, so index is not advanced after them.
        if (vouchersCount > 0) {
            val voucherIcon = cr.voucherListIcon
            item.data.vouchers.forEachIndexed { i, it ->
                val child = holder.childViews[i + index]
                child.topRightText.visibility = View.VISIBLE
                if (!isSingleItem) child.durationText.visibility = View.INVISIBLE
                child.icon.setImageResource(voucherIcon)
                child.topRightText.text = formatWeight(it.co2Avoided)
                val co2 = it.co2Avoided?.kg ?: 0.0
                child.topRightText.setTextColor(if (co2 < 0) cr.emissionsColor else cr.savingsColor)
                // The title falls back from code to the voucher or lottery id, then to the
                // transaction id. For any other transaction type the title is left unset here.
                if (it.transactionTypeId.isVoucherPurchased()) {
                    val transactionName = it.entity?.code ?: it.entity?.voucherId?.toString() ?: it.id?.toString() ?: ""
                    child.topLeftText.text = transactionName
                } else if (it.transactionTypeId.isLotteryPurchased()) {
                    val transactionName = it.entity?.code ?: it.entity?.lotteryId?.toString() ?: it.id?.toString() ?: ""
                    child.topLeftText.text = transactionName
                }
            }
        }
    }

    /**
     * Dates older than yesterday use dayFormatter. Yesterday, today and later dates get
     * abbreviated DateUtils relative text at day resolution. Example: if today is the 10th, the
     * 8th is formatted and the 9th is relative.
     */
    private fun formatDate(date: LocalDate): CharSequence {
        return if (date.isBefore(LocalDate.now().minusDays(1))) {
            date.toString(dayFormatter)
        } else {
            val dateTime = date.toDateTimeAtStartOfDay()
            DateUtils.getRelativeTimeSpanString(
                dateTime.millis,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
            )
        }
    }

    /**
     * Expanded flags keyed by adapter position, where a missing entry means collapsed. They are
     * held only in memory by this adapter instance.
     */
    private val expandedStates = mutableMapOf<Int, Boolean>()

    /**
     * A null distance becomes empty text; otherwise it is formatted in App.distanceUnit.
     */
    private fun formatDistance(distance: Distance?) =
        if (distance != null) {
            ValueFormatter.formatDistance(translation, distance, App.distanceUnit)
        } else {
            ""
        }

    /**
     * A null or exactly zero weight gives empty text, so zero CO2 never shows as a number.
     */
    private fun formatWeight(weight: Weight?) =
        if (weight == null || weight.kg == 0.0) {
            ""
        } else {
            ValueFormatter.formatWeight(translation, weight, App.weightUnit)
        }

    override fun getItemCount() = items.size

    /**
     * For day rows the view type doubles as the child count, so holders are reused only between
     * days with the same totalCount. Month rows use -1.
     */
    override fun getItemViewType(position: Int) = when (val item = items[position]) {
        is ListItem.MonthHeaderItem -> -1
        is ListItem.ActivitiesDayItem -> item.data.totalCount
    }

    /**
     * The casts rely on getItemViewType and onCreateViewHolder pairing each item kind with its
     * holder type.
     */
    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        when (val item = items[position]) {
            is ListItem.MonthHeaderItem -> bindMonthHeader(item, holder as SeparatorViewHolder)
            is ListItem.ActivitiesDayItem -> bindActivityHeader(
                item, holder as ActivityHeaderViewHolder
            )
        }
    }

    /**
     * Any type other than -1 is taken as the number of child rows to create.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        -1 -> createSeparatorViewHolder(parent)
        else -> createActivityHeaderViewHolder(parent, viewType)
    }
}
