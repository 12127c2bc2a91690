/*
 * A RecyclerView adapter for one flat list that mixes journeys (`Left`) with date headers
 * (`Right`). `getItemViewType` picks the row type from the side of each `Either`,
 * `onCreateViewHolder` builds the matching holder, and `onBindViewHolder` casts to it and fills
 * it. Journey rows show distance, duration, a colour and icon taken from the best-guess category,
 * and icons for the recorded activities. Taps, icon clicks and the swipe menu are forwarded to the
 * optional listener. Callers replace the list with `setItems`.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Either
import com.zenrania.changers.domain.model.shared.Left
import com.zenrania.changers.domain.model.shared.Right
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.UndefinedJourney
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.tubb.smrv.SwipeHorizontalMenuLayout
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.PeriodFormatter

class UndefinedJourneyAdapter(
        context: Context,
        private val listener: UndefinedJourneyFragment.OnUndefinedJourneyInteractionListener?
) : RecyclerView.Adapter<UndefinedJourneyAdapter.BaseViewHolder>() {

    /**
     * Values for one date header: the day, a journey count and a distance, shown together beneath
     * the date.
     */
    class HeaderItem(
            val date: LocalDate,
            val count: Int,
            val distance: Distance
    )

    companion object {
        private const val TYPE_SEPARATOR = 0
        private const val TYPE_ITEM = 1

        private val TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm")
    }

    /**
     * Supplies the translated strings, plurals and duration units used by the helpers below.
     */
    private val translator = ResourceStringProvider(context, "allianz")
    private val periodFormatter: PeriodFormatter = ValueFormatter.hoursMinutesFormatter(translator)

    /**
     * The count is used both to choose the plural form and as its text argument. For count 3 the
     * result is the plural text built with "3", then " · ", then the distance formatted in
     * `App.distanceUnit`.
     */
    private fun formatCountAndDistance(context: Context, count: Int, distance: Distance): String {
        val distanceValue = ValueFormatter.formatDistance(translator, distance, App.distanceUnit)
        val journeysPlural = translator.getQuantityString(R.plurals.plural_journeys, count, count.toString())
        return "$journeysPlural \u00B7 $distanceValue"
    }

    /**
     * Compares against the device's current local date at bind time. If today is the 10th, the 9th
     * gives "yesterday" and the 8th gives "two days ago". The 7th falls to the locale's short date
     * format.
     */
    private fun formatDate(context: Context, date: LocalDate): String {
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val dayBeforeYesterday = today.minusDays(2)

        return when (date) {
            today -> translator.formatSingle(R.string.today)
            yesterday -> translator.formatSingle(R.string.yesterday)
            dayBeforeYesterday -> translator.formatSingle(R.string.two_days_ago)
            else -> date.toString(DateTimeFormat.shortDate())
        }
    }

    private var items: List<Either<UndefinedJourney, HeaderItem>> = emptyList()

    /**
     * Only swaps the list reference without notifying RecyclerView, so the caller must trigger a
     * refresh afterwards.
     */
    fun setItems(items: List<Either<UndefinedJourney, HeaderItem>>) {
        this.items = items
    }

    fun getItems(): List<Either<UndefinedJourney, HeaderItem>> {
        return this.items
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // `Right` holds a header, so it maps to the separator layout; every `Left` journey maps to
        // the item layout.
        return if (this.items[position] is Right) TYPE_SEPARATOR else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // Inflates with `attachToRoot` false because RecyclerView attaches holder views
            // itself.
            TYPE_SEPARATOR -> HeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.fragment_undefinedjourney_separator, parent, false
                    )
            )
            else -> JourneyViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.fragment_undefinedjourney_item, parent, false
                    )
            )
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The casts hold because the view type was derived from the same `Left`/`Right` side at
        // this position.
        when (val item = this.items[position]) {
            is Left -> bindJourney(
                    holder as JourneyViewHolder,
                    item.value
            )
            is Right -> bindHeader(
                    holder as HeaderViewHolder,
                    item.value
            )
        }
    }

    private fun bindJourney(
            holder: JourneyViewHolder,
            journey: UndefinedJourney
    ) {
        val period = journey.period()
        val distance = ValueFormatter.formatDistanceWithLabel(
                translator,
                journey.distance,
                App.distanceUnit
        )

        // With no best guess, `resources` is null, so the row falls back to white and the default
        // app icon.
        val transactionType = journey.bestGuess
        val resources =
                transactionType
                        ?.let { CategoryResources.activityResourcesFor(it) }

        val lineColor =
                ContextCompat.getColor(holder.rootView.context, resources?.colorBackground ?: R.color.white)
        val backgroundIcon =
                ContextCompat.getDrawable(holder.rootView.context, resources?.drawResActivity ?: R.drawable.changersicon)

        holder.lineColorView.setBackgroundColor(lineColor)
        holder.iconView.setImageDrawable(backgroundIcon)

        ChangersLogger.logMessage("UndefinedJourneyRecyclerViewAdapter", "start: ${journey.startTime} end: ${journey.endTime} period: ${journey.period()}")

        holder.setJourney(journey)
        Sydalio.setText(holder.distanceView, distance.first)
        Sydalio.setText(holder.distanceLabelView, distance.second)
        // An empty string is shown when `period()` is null, which happens whenever the start or
        // end time is missing.
        Sydalio.setText(holder.durationView, period?.let { periodFormatter.print(it) } ?: "")
        // Each activity icon is visible only if the journey's activities contain that type. A null
        // activities list hides all four.
        holder.carIcon.visibility = if (journey.activities?.contains(TransactionType.ACTIVITY_CAR) == true) View.VISIBLE else View.GONE
        holder.cyclingIcon.visibility =
                if (journey.activities?.contains(TransactionType.ACTIVITY_CYCLING) == true) View.VISIBLE else View.GONE
        holder.publicTransportIcon.visibility =
                if (journey.activities?.contains(TransactionType.ACTIVITY_PUBLIC_TRANSPORT) == true) View.VISIBLE else View.GONE
        holder.flightIcon.visibility =
                if (journey.activities?.contains(TransactionType.ACTIVITY_AIRPLANE) == true) View.VISIBLE else View.GONE

        // The accept button repeats the best-guess icon and colour, showing which category
        // accepting will apply.
        holder.acceptIcon.setImageDrawable(backgroundIcon)
        holder.acceptIcon.setBackgroundColor(lineColor)


        // A plain tap on the row is reported through `onJourneyLongClicked`.
        holder.rootView.setOnClickListener {
            listener?.onJourneyLongClicked(journey)
        }

        holder.carIcon.setOnClickListener {
            listener?.onJourneyTypeChanged(journey, TransactionType.ACTIVITY_CAR)
        }

        holder.cyclingIcon.setOnClickListener {
            listener?.onJourneyTypeChanged(journey, TransactionType.ACTIVITY_CYCLING)
        }

        holder.flightIcon.setOnClickListener {
            listener?.onJourneyTypeChanged(journey, TransactionType.ACTIVITY_AIRPLANE)
        }

        holder.publicTransportIcon.setOnClickListener {
            listener?.onJourneyTypeChanged(journey, TransactionType.ACTIVITY_PUBLIC_TRANSPORT)
        }

        // The discard icon reports through `onJourneyClicked`, not `onJourneyTypeChanged`.
        holder.discardIcon.setOnClickListener {
            listener?.onJourneyClicked(journey)
        }
        // Accepting applies the best guess as the journey type. Nothing is reported when there is
        // no best guess.
        holder.acceptIcon.setOnClickListener {
            journey.bestGuess?.let { t -> listener?.onJourneyTypeChanged(journey, t) }
        }
        // A new swipe listener replaces the old one on every bind, so a recycled holder reports
        // the journey currently bound to it. When the menu starts closing, it does the same as the
        // accept button.
        holder.swipeLayout.setSwipeListener(object : com.tubb.smrv.listener.SimpleSwipeSwitchListener() {
            override fun beginMenuClosed(swipeMenuLayout: com.tubb.smrv.SwipeMenuLayout) {
                journey.bestGuess?.let { t -> listener?.onJourneyTypeChanged(journey, t) }
            }
        })
    }

    private fun bindHeader(
            holder: HeaderViewHolder,
            item: HeaderItem
    ) {
        holder.setItem(item)
        Sydalio.setText(holder.dateView, formatDate(holder.itemView.context, item.date))
        Sydalio.setText(holder.countView, formatCountAndDistance(holder.itemView.context, item.count, item.distance))
    }

    /**
     * Common base for both row holders, so one adapter type can return either. It exposes the
     * row's root view, which journey rows use for colours and clicks.
     */
    abstract inner class BaseViewHolder(
            val rootView: View) : RecyclerView.ViewHolder(rootView)

    inner class JourneyViewHolder(v: View) : BaseViewHolder(v) {

        /**
         * Assigned by `setJourney` during each bind; reading it before the first bind throws.
         */
        private lateinit var journey: UndefinedJourney

        val distanceView: TextView = v.findViewById(R.id.fragment_undefinedjourney_distance)
        val distanceLabelView: TextView = v.findViewById(R.id.fragment_undefinedjourney_distanceLabel)
        val durationView: TextView = v.findViewById(R.id.fragment_undefinedjourney_duration)
        val iconView: ImageView = v.findViewById(R.id.item_undefinedJourney_icon)
        val lineColorView: View = v.findViewById(R.id.item_undefinedJourney_lineColor)
        val cyclingIcon: ImageView = v.findViewById(R.id.menu_cycling)
        val publicTransportIcon: ImageView = v.findViewById(R.id.menu_public_transport)
        val carIcon: ImageView = v.findViewById(R.id.menu_car)
        val flightIcon: ImageView = v.findViewById(R.id.menu_flight)
        val discardIcon: ImageView = v.findViewById(R.id.menu_discard)
        val acceptIcon: ImageView = v.findViewById(R.id.undefinedMenu_accept)
        /**
         * The swipe container that reveals the category and discard menu icons.
         */
        val swipeLayout: SwipeHorizontalMenuLayout = v.findViewById(R.id.sml)

        fun setJourney(journey: UndefinedJourney) {
            this.journey = journey
        }

    }

    inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Null until the first `bindHeader` call stores the header shown by this row.
         */
        private var item: HeaderItem? = null
        val dateView: TextView = view.findViewById(R.id.fragment_undefinedJourneyHeader_date)
        val countView: TextView = view.findViewById(R.id.fragment_undefinedJourneyHeader_countAndDistance)

        fun setItem(item: HeaderItem) {
            this.item = item
        }
    }
}
