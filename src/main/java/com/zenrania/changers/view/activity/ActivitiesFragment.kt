/*
 * Shows the user's transaction history as a list grouped by month, and loads more of it as the
 * user scrolls. Loading runs in two phases guarded by the shared `loading` flag. First,
 * `fetchMetadata` reads a summary covering the span from the profile's creation date to tomorrow
 * and seeds `monthLoaded` with one unfinished entry per month. Then `fetchPage` walks those months
 * newest first, reading each month's transactions until at least twenty are collected or no month
 * is left. `appendTransactions` splits the batch into six per-day maps on a background coroutine,
 * `buildMonthItems` turns them into month headers followed by day rows, and the rows are appended
 * to the adapter on the main thread. Filters come from the arguments written by `newInstance`, and
 * a year header above the list is redrawn from the first visible row and the user statistics.
 */
package com.zenrania.changers.view.activity

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.R
import com.zenrania.changers.app.App
import com.zenrania.changers.data.repository.activity.ActivityRepository
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.TransactionSummary
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.isActivityCarOrAirplane
import com.zenrania.changers.domain.model.tracking.isCustomActivity
import com.zenrania.changers.domain.model.tracking.isInSupportedTypes
import com.zenrania.changers.domain.model.tracking.isKudos
import com.zenrania.changers.domain.model.tracking.isTreePlanted
import com.zenrania.changers.domain.model.tracking.isUserReferral
import com.zenrania.changers.domain.model.tracking.isVoucherPurchased
import com.zenrania.changers.domain.model.transaction.ReadSummary
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.model.transaction.ReadTransactionsNoNetwork
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.helper.FragmentHelper
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.view.settings.MoreScreenActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.util.AppLogger
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.absoluteValue
import kotlinx.android.synthetic.main.fragment_activities.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.YearMonth
import org.joda.time.format.DateTimeFormat

/**
 * Android calls `onViewCreated` before `onActivityCreated`, so the adapter, layout manager and
 * filter fields are set before the first `loadData` runs; `fetchMetadata` reads the lateinit
 * filters, so that order is required.
 */
class ActivitiesFragment : ActivitiesFragmentBase() {
    /**
     * Filled by `readArguments` from the integer codes in the arguments; codes with no matching
     * `TransactionType` are dropped by `mapNotNull`.
     */
    private lateinit var _mobilityFilter: List<TransactionType>
    /**
     * Category slugs passed unchanged to the summary and transaction reads.
     */
    private lateinit var _customCategoryFilter: List<String>

    private lateinit var adapter: ActivityListAdapter
    private lateinit var layoutManager: LayoutManager

    /**
     * Chooses the branch in `loadData`: false means the month list still has to be read, true
     * means pages can be fetched; `reload` sets it back to false.
     */
    private var metadataLoaded = false
    /**
     * While true, the scroll listener stops asking for more pages; it is set after a failed read
     * and by the offline fallback in `resetAndReload`.
     */
    private var loadError = false
    /**
     * Kept so the scroll listener can redraw the year header without reading the statistics again.
     */
    private var userStatistics: UserStatistics? = null

    /**
     * Millisecond time of the last statistics and tracking read made in `onStart`; 0 means none
     * has run yet.
     */
    private var lastRefreshTime: Long = 0
    private var helper: FragmentHelper? = null
    /**
     * These four flags default to true and are replaced by the arguments in `readArguments`.
     */
    private var voucherFilter = true
    private var kudosFilter = true
    private var referralFilter = true
    private var treeFilter = true

    /**
     * Keys are the first day of each month from the summary. False means that month's transactions
     * are still to be read; true means a read for it has returned. The newest key not yet true is
     * the next page.
     */
    private val monthLoaded: MutableMap<LocalDate, Boolean> = mutableMapOf()
    /**
     * Only the caller that flips this from false to true in `loadData` proceeds; every load path
     * must end with `set(false)`, or no further load can start.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Keeps the statistics and redraws the year header as soon as they arrive.
     */
    private val statisticsLoader = FunctionReadCallback<UserStatistics> { userStatistics ->
        this.userStatistics = userStatistics
        updateYearHeader(userStatistics)
    }

    // The settings link is only shown while no tracking source other than manual entry is active
    private val trackingStatusLoader = FunctionReadCallback<List<TrackingStatus>> { statuses ->
        if (isAdded) {
            val hasTracking = statuses.any { status -> status.source != TrackingSource.MANUAL }
            fragment_activities_emptyViewLink.visibility = if (hasTracking) { View.GONE } else { View.VISIBLE }
        }
    }

    /**
     * Both fields take the activity cache repository from the provider; one serves the summary
     * read and the other serves the page reads.
     */
    private val readSummary = RepositoryProvider.instance.provideActivityCacheRepository()
    private val transactionRepository = RepositoryProvider.instance.provideActivityCacheRepository()

    private fun setLoadError(loadError: Boolean) {
        this.loadError = loadError
    }

    /**
     * Callbacks can arrive after the fragment has left its activity, so the view access below runs
     * only while the fragment is added.
     */
    private fun hideRefreshing() {
        if (!isAdded) {
            return
        }

        frag_activities_swipeRefreshLayout.isRefreshing = false
    }

    private fun showRefreshing() {
        if (!isAdded) {
            return
        }

        frag_activities_swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Starts the first load once the view exists and `onViewCreated` has prepared the list and the
     * filters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activities, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Returns early when the last read was less than 30 seconds ago; for example, an `onStart`
        // 20 s after `markRefreshed` does nothing.
        if (isRefreshStale()) {
            return
        }

        // The statistics result reaches `statisticsLoader`, which stores it and redraws the year
        // header.
        ReadCurrentUserStatistics(
                statisticsLoader,
                CoroutineScope(Dispatchers.Default),
                lifecycleScope,
                RepositoryProvider.instance.provideGroupRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                false).perform()

        // The tracking status result reaches `trackingStatusLoader`, which shows or hides the
        // settings link.
        ReadTrackingSources(
                trackingStatusLoader,
                CoroutineScope(Dispatchers.Default),
                lifecycleScope,
                RepositoryProvider.instance.provideTrackingStatusRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                false).perform()

        // Stamps the time, so any `onStart` within the next 30 seconds skips both reads.
        markRefreshed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `setupRecyclerView` must run before `setupListeners`, because the scroll listener uses
        // `adapter` and `layoutManager`; `readArguments` fills the filters before
        // `onActivityCreated` calls `loadData`.
        setupHelper()
        setupRecyclerView()
        readArguments()
        setupEmptyText()
        setupListeners()
    }

    private fun setupListeners() {
        fragment_activities_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Asks for more when the last visible row is within five of the end; with 30 rows,
                // reaching position 26 triggers it. `loadData` ignores the call while a load is
                // already running.
                if (!loadError && layoutManager.findLastVisibleItemPosition() > adapter.items.size - 5) {
                    loadData()
                }

                // Keeps the year header in step with whichever row is now at the top.
                updateYearHeader(userStatistics)

                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // A pull to refresh clears the list and starts again from the month summary.
        frag_activities_swipeRefreshLayout.setOnRefreshListener {
            reload(true)
        }

        // Opens the settings screen and closes the current activity.
        fragment_activities_emptyViewLink.setOnClickListener {
            activity?.let { activity ->
                activity.startActivity(MoreScreenActivity.buildIntent(activity, true))
                activity.finish()
            }
        }
    }

    /**
     * Returns without creating the adapter or layout manager when the fragment has no context.
     */
    private fun setupRecyclerView() {
        val context = context ?: return

        layoutManager = LayoutManager(context)
        // The adapter starts with an empty mutable list, which `appendTransactions`, `reload` and
        // `resetAndReload` change in place.
        adapter = ActivityListAdapter(prefs, mutableListOf(), translation)

        fragment_activities_recyclerView.layoutManager = layoutManager
        fragment_activities_recyclerView.adapter = adapter
    }

    /**
     * Builds the rows from six maps keyed by day. For each month, newest first, there is one
     * `MonthHeaderItem` followed by one `ActivitiesDayItem` per day, also newest first. Each
     * header's `MonthSummary` is added to the rows before its days are scanned and then filled
     * with the month totals, so the adapter holds the finished object. Returns an empty list when
     * no map has a key.
     */
    @Suppress("LocalVariableName")
    private fun buildMonthItems(
        mobility_Map: Map<LocalDate, List<Transaction>>,
        manual_Map: Map<LocalDate, List<Transaction>>,
        vouchers_Map: Map<LocalDate, List<Transaction>>,
        trees_Map: Map<LocalDate, List<Transaction>>,
        kudos_Map: Map<LocalDate, List<Transaction>>,
        referrals_Map: Map<LocalDate, List<Transaction>>
    ): List<ActivityListAdapter.ListItem> {

        // Every day that has an entry of any of the six kinds gets a row.
        val allDays = (mobility_Map.keys + vouchers_Map.keys + manual_Map.keys + trees_Map.keys + kudos_Map.keys + referrals_Map.keys)

        if (allDays.isEmpty()) {
            return emptyList()
        }

        // `allDays` is a set union, so a day present in several maps appears once; sorting newest
        // first keeps each month's days next to each other, which the loops below rely on.
        val sortedDays = allDays.sortedDescending()
        val rows = mutableListOf<ActivityListAdapter.ListItem>()

        // A missing list counts as 0, and so does a transaction with no duration; the sum is in
        // seconds, as the conversion further down shows.
        fun duration(list: List<Transaction>?): Long {
            return list?.sumOf { it.duration ?: 0L } ?: 0L
        }

        // Adds up the entity distances in kilometres; a missing entity or distance adds 0.
        fun distance(list: List<Transaction>?): Double {
            return list?.sumOf { it.entity?.distance?.kilometers ?: 0.0 } ?: 0.0
        }

        // `i` is shared by both loops. The inner loop advances it through one month's days, and
        // the outer loop resumes at the first day of the next older month, so each day is visited
        // once.
        var i = 0
        while (i < sortedDays.size) {
            // The month is taken at the start of the day in the server timezone, the same way the
            // inner loop checks each day.
            val monthForDate = YearMonth(sortedDays[i].toDateTimeAtStartOfDay(ServerConfig.serverTimezone))
            val monthSummary = ActivityListAdapter.ListItem.MonthHeaderItem.MonthSummary(monthForDate)

            rows.add(ActivityListAdapter.ListItem.MonthHeaderItem(monthSummary))

            // Running totals for the current month, written into the header summary after its last
            // day.
            var co2 = 0.0
            var d = 0.0
            var durationInSeconds = 0L
            var period: Period? = null
            var day: LocalDate

            while (i < sortedDays.size) {
                day = sortedDays[i]

                // Ends the month at the first day that belongs to a different month, without
                // advancing `i`, so the outer loop opens a new header at that day.
                if (YearMonth(day.toDateTimeAtStartOfDay(ServerConfig.serverTimezone)) != monthForDate) {
                    break
                }

                val mobilityList = mobility_Map[day]
                val manualList = manual_Map[day]
                // These four are turned into empty lists because `DayActivities` takes them as
                // lists; mobility and manual may stay null, since they are only grouped.
                val voucherList = vouchers_Map[day].orEmpty()
                val treeList = trees_Map[day].orEmpty()
                val kudoList = kudos_Map[day].orEmpty()
                val referralList = referrals_Map[day].orEmpty()

                fun emissions(list: List<Transaction>?): Double {
                    return list?.sumOf { it.co2Emissions?.kg ?: 0.0 } ?: 0.0
                }

                // CO2 counts all six kinds, while duration counts only mobility and manual
                // entries, and distance counts only mobility entries.
                co2 += emissions(mobilityList) + emissions(manualList) + emissions(voucherList) + emissions(treeList) + emissions(kudoList) + emissions(referralList)
                durationInSeconds += duration(mobilityList) + duration(manualList)
                d += distance(mobilityList)

                // Mobility entries with no type id still count in the totals above but are left
                // out of the day's grouped rows.
                val activityGrouped = mobilityList?.filter { it.transactionTypeId != null }?.groupBy { it.transactionTypeId!! }.orEmpty()
                // The same applies here: manual entries without a category slug count in the
                // totals but not in the grouped rows.
                val customActivityGrouped =
                    manualList?.filter { it.entity?.customActivity?.category?.slug != null }?.groupBy { it.entity!!.customActivity!!.category!!.slug!! }.orEmpty()

                val dayDurationInSeconds = duration(manualList) + duration(mobilityList)

                AppLogger.log(ActivitiesFragment::class.simpleName, "DURATION (${sortedDays[i]}): $customActivityGrouped")

                // A day with no duration gets no period. For example, 5400 s becomes 5,400,000 ms
                // and a period of 1 hour 30 minutes.
                val dayPeriod = if (dayDurationInSeconds > 0) {
                    Duration(TimeUnit.SECONDS.toMillis(dayDurationInSeconds)).toPeriod()
                } else {
                    null
                }

                rows.add(
                    ActivityListAdapter.ListItem.ActivitiesDayItem(
                        ActivityListAdapter.ListItem.ActivitiesDayItem.DayActivities(
                            sortedDays[i],
                            activityGrouped,
                            voucherList,
                            treeList,
                            kudoList,
                            referralList,
                            customActivityGrouped,
                            dayPeriod
                        )
                    )
                )

                AppLogger.log(ActivitiesFragment::class.simpleName, "DAY: ${sortedDays[i]}, $activityGrouped, $customActivityGrouped")
                i++
            }

            // The month's period stays null when the month's total duration is 0.
            if (durationInSeconds > 0) {
                period = Duration(TimeUnit.SECONDS.toMillis(durationInSeconds)).toPeriod()
            }

            // Fills the header object that was already added to `rows` at the start of this month.
            monthSummary.period = period
            monthSummary.co2Sum = Weight(co2)
            monthSummary.distance = Distance(d)
        }

        return rows
    }

    /**
     * Entry point for every load. When every known month is already true, it releases the flag and
     * stops. An empty month map, as before the first summary read, does not count as finished.
     */
    private fun loadData() {
        if (loading.getAndSet(true)) {
            return
        }

        val months = monthLoaded.keys

        if (months.isNotEmpty() && months.all { monthLoaded[it] == true }) {
            loading.set(false)
            return
        }

        showRefreshing()

        if (!metadataLoaded) {
            fetchMetadata()
        } else {
            fetchPage()
        }
    }

    /**
     * Reads the profile first, so the summary range can run from the account creation date (in the
     * server timezone) to tomorrow with the current filters.
     */
    private fun fetchMetadata() {
        val callback = object : ReadEntity.ReadCallback<List<TransactionSummary>> {
            // With no data at all, it marks the error and hands over to `resetAndReload`;
            // `loading` stays set until that fallback releases it.
            override fun onError(throwable: Throwable) {
                AppLogger.log(ActivitiesFragment::class.simpleName, "CANNOT GET METADATA: $throwable")

                setLoadError(true)

                ErrorReporter.handleThrowable(throwable)

                resetAndReload()
            }

            // The network failed but a cached summary exists: months are seeded from the cache,
            // the flag is released, and `loadData` continues in the `fetchPage` branch because
            // `metadataLoaded` is now true.
            override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<TransactionSummary>) {
                AppLogger.log(ActivitiesFragment::class.simpleName, "CANNOT GET METADATA: $throwable")

                cachedVersion
                    .filter { !it.month.isNullOrBlank() }
                    .forEach {
                    // A "yyyy-MM" value parses to the first day of that month; null or blank
                    // months are skipped.
                    monthLoaded[LocalDate.parse(it.month, YEAR_MONTH_DATE_FORMATTER)] = false
                }

                setLoadError(false)

                ErrorReporter.handleThrowable(throwable)

                metadataLoaded = true
                loading.set(false)
                loadData()
            }

            // Ignores the result once the fragment is detached; otherwise it seeds every non-blank
            // month as unfinished, releases the flag and calls `loadData` to continue.
            override fun onSuccess(entity: List<TransactionSummary>) {
                if (!isAdded) {
                    return
                }

                AppLogger.log(ActivitiesFragment::class.simpleName, "GOT METADATA: $entity")

                entity
                    .filter { !it.month.isNullOrBlank() }
                    .forEach {
                        monthLoaded[LocalDate.parse(it.month, YEAR_MONTH_DATE_FORMATTER)] = false
                    }

                setLoadError(false)
                loading.set(false)
                loadData()

                metadataLoaded = true
            }
        }

        val profileCallback = FunctionReadCallback<Profile> { profile ->
            ReadSummary(callback,
                    CoroutineScope(Dispatchers.Default),
                    lifecycleScope,
                    readSummary,
                    SharedTimeStore,
                    SequenceStoreImpl,
                    DateTime(profile.user.createdAt, ServerConfig.serverTimezone).toLocalDate().toString("yyyy-MM-dd"),
                    LocalDate.now().plusDays(1).toString("yyyy-MM-dd"),
                    _mobilityFilter.map { type -> type.code },
                    _customCategoryFilter,
                    voucherFilter).perform()
        }

        ReadProfile(
            profileCallback,
            CoroutineScope(Dispatchers.Default),
            lifecycleScope,
            profileState,
            SharedTimeStore,
            SequenceStoreImpl,
            false,
            false).perform()
    }

    /**
     * Pages by recursion. Each call picks the newest unfinished month and reads it, and
     * `ReadCallbackMonth` calls back with the running count and the accumulated list. The batch is
     * appended once no month is left or at least `limit` transactions are collected. For example,
     * with months of 12 and 15 transactions, the first call reads 12, the second reads 15 (fetched
     * 27), and the third appends all 27.
     */
    @Suppress("SameParameterValue")
    private fun fetchPage(fetched: Int = 0, limit: Int = 20, data: List<Transaction> = emptyList()) {
        // Runs once the fragment is resumed: a loaded summary with no months means there is
        // nothing to show.
        lifecycleScope.launchWhenResumed {
            if (isAdded) {
                if (metadataLoaded && monthLoaded.isEmpty()) {
                    showEmptyView()
                    hideRefreshing()
                } else {
                    hideEmptyView()
                }
            }
        }

        val month = monthLoaded.
            keys
            .sortedDescending()
            .firstOrNull {
                monthLoaded[it] != true
            }

        if (month != null && fetched < limit) {
            AppLogger.log(ActivitiesFragment::class.simpleName, "Fetching month: ${month.toString("MMMM yyyy")}")

            val callback = ReadCallbackMonth(this, month, fetched, limit, data)
            // The range runs from the first day of the month to the first day of the next month.
            val startDate = month.toString("yyyy-MM-dd")
            val endDate = month.plusMonths(1).toString("yyyy-MM-dd")

            ReadTransactions(callback,
                    CoroutineScope(Dispatchers.Default),
                    lifecycleScope,
                    transactionRepository,
                    SharedTimeStore,
                    SequenceStoreImpl,
                    startDate,
                    endDate,
                    _mobilityFilter.map { it.code },
                    _customCategoryFilter,
                    voucherFilter,
                    voucherFilter,
                    trees = treeFilter,
                    kudos = kudosFilter,
                    referral = referralFilter).perform()
        } else {
            // Finishes the batch on the main thread: appends it, clears the error and releases the
            // flag.
            lifecycleScope.launchWhenResumed {
                if (!isAdded) {
                    return@launchWhenResumed
                }

                appendTransactions(data)
                setLoadError(false)
                loading.set(false)
                hideRefreshing()
            }
        }
    }

    /**
     * Sorts the batch into six kinds using the type id predicates, groups each kind by day and
     * builds the rows on `Dispatchers.Default`. Only the adapter change goes back through
     * `lifecycleScope` when the fragment is resumed.
     */
    private fun appendTransactions(c: List<Transaction>) {
        if (context == null) {
            return
        }

        GlobalScope.launch(Dispatchers.Default) {
            val mobility = c.filter { it.transactionTypeId.isInSupportedTypes() }
            val activities = c.filter { it.transactionTypeId.isActivityCarOrAirplane() }
            val trees = c.filter { it.transactionTypeId.isTreePlanted() }
            val kudos = c.filter { it.transactionTypeId.isKudos() }
            val referrals = c.filter { it.transactionTypeId.isUserReferral() }
            // The voucher list also takes custom activities.
            val vouchers = c.filter { it.transactionTypeId.isVoucherPurchased() || it.transactionTypeId.isCustomActivity() }

            // The insert position is taken on the main thread right before the rows are added and
            // used for the notifyItemRangeInserted range below.

            val mobility_Map = groupByDay(mobility)
            // Car, airplane, tree and kudos entries are grouped by the offset in their own start
            // time string, not by the server timezone as mobility entries are.
            val manual_Map = groupByParsedDay(activities)
            val vouchers_Map = groupByDayFromEntity(vouchers)
            val treeMap = groupByParsedDay(trees)
            val kudosMap = groupByParsedDay(kudos)
            // Referrals parse `startTime` directly, so this grouping has no fallback day.
            val referralMap = referrals.groupBy { DateTime.parse(it.startTime!!).toLocalDate() }

            AppLogger.log(ActivitiesFragment::class.simpleName, "Days w/ mobility: ${mobility_Map.keys}")
            AppLogger.log(ActivitiesFragment::class.simpleName, "Days w/ custom: ${manual_Map.keys}")

            val newItems = buildMonthItems(mobility_Map, manual_Map, vouchers_Map, treeMap, kudosMap, referralMap)

            lifecycleScope.launchWhenResumed {
                // Vertical scrolling is switched off through `LayoutManager` for the insert and
                // switched back on right after it.
                layoutManager.setScrollEnabled(false)

                // New rows go after the current last row; with 40 rows and 12 new ones, this
                // notifies an insert at 40 of 12 items.
                val start = adapter.items.size
                adapter.items.addAll(newItems)
                adapter.notifyItemRangeInserted(start, newItems.size)

                layoutManager.setScrollEnabled(true)

                if (adapter.items.isEmpty()) {
                    showEmptyView()
                } else {
                    hideEmptyView()
                }
            }
        }
    }

    /**
     * Converts each start time to a day in the server timezone; transactions without a start time
     * all land on one fixed fallback day.
     */
    private fun groupByDay(list: List<Transaction>): Map<LocalDate, List<Transaction>> {
        val map = mutableMapOf<LocalDate, MutableList<Transaction>>()

        for (transaction in list) {
            val startTime = transaction.startTime
            val date = if (startTime == null) {
                LocalDate(1970, 1, 1) // Use a fallback date
            } else {
                DateTime(startTime, ServerConfig.serverTimezone).toLocalDate()
            }
            map.getOrPut(date) { mutableListOf() }.add(transaction)
        }
        return map
    }

    /**
     * Parses the start time with the offset written in the string and takes that local day, with
     * the same fixed fallback day.
     */
    private fun groupByParsedDay(list: List<Transaction>): Map<LocalDate, List<Transaction>> {
        val map = mutableMapOf<LocalDate, MutableList<Transaction>>()

        for (transaction in list) {
            val startTime = transaction.startTime
            val date = if (startTime == null) {
                LocalDate(1970, 1, 1) // Use a fallback date
            } else {
                DateTime.parse(startTime).toLocalDate()
            }
            map.getOrPut(date) { mutableListOf() }.add(transaction)
        }
        return map
    }

    /**
     * Prefers the entity's start time and falls back to the transaction's own; with neither, it
     * uses the fixed fallback day.
     */
    private fun groupByDayFromEntity(list: List<Transaction>): Map<LocalDate, List<Transaction>> {
        val map = mutableMapOf<LocalDate, MutableList<Transaction>>()

        for (transaction in list) {
            val entityStartTime  = transaction.entity?.startTime
            val startTime = transaction.startTime

            val formattedDate = when {
                entityStartTime != null -> DateTime.parse(entityStartTime).toLocalDate()
                startTime != null -> DateTime.parse(startTime).toLocalDate()
                else -> LocalDate(1970, 1, 1) // Fallback
            }

            map.getOrPut(formattedDate) { mutableListOf() }.add(transaction)
        }
        return map
    }

    private fun showEmptyView() {
        if (isAdded) {
            fragment_activities_emptyView.visibility = View.VISIBLE
        }
    }

    private fun hideEmptyView() {
        if (isAdded) {
            fragment_activities_emptyView.visibility = View.GONE
        }
    }

    private fun setupHelper() {
        helper = FragmentHelper(context ?: return)
    }

    /**
     * True while fewer than 30 seconds have passed since `markRefreshed`; with `lastRefreshTime`
     * at 0, it is false on the first start.
     */
    private fun isRefreshStale(): Boolean {
        return System.currentTimeMillis() - lastRefreshTime < TimeUnit.SECONDS.toMillis(30)
    }

    /**
     * Missing arguments give empty filter lists and all four flags true.
     */
    private fun readArguments() {
        _mobilityFilter = arguments?.
            getIntArray("TRANSACTION_FILTER")?.asList()?.
            mapNotNull { TransactionType.fromCode(it) } ?: emptyList()


        _customCategoryFilter = arguments?.
            getStringArray("CUSTOM_CATEGORY_FILTER")?.
            toList() ?: emptyList()

        voucherFilter = arguments?.getBoolean("VOUCHER_FILTER", true) ?: true
        kudosFilter = arguments?.getBoolean("KUDOS_FILTER", true) ?: true
        referralFilter = arguments?.getBoolean("REFERRAL_FILTER", true) ?: true
        treeFilter = arguments?.getBoolean("TREE_FILTER", true) ?: true

        AppLogger.log(ActivitiesFragment::class.simpleName, "Mobility: ${_mobilityFilter.map { type -> type.name }}")
        // Logs translated category names, falling back to the raw slug when `CategoryResources`
        // has no category for it.
        AppLogger.log(ActivitiesFragment::class.simpleName, "Custom: ${_customCategoryFilter.map { category -> CategoryResources.customCategoryForSlug(category)?.let { translation.formatSingle(it.name) } ?: category }}")
    }

    private fun setupEmptyText() {
        fragment_activities_emptyViewMessage.text = translation.formatSingle(R.string.empty_detailed_description)
        fragment_activities_emptyViewLink.text = ValueFormatter.formatLink(translation.formatSingle(R.string.activity_list_settings_link))
    }

    private fun markRefreshed() {
        lastRefreshTime = System.currentTimeMillis()
    }

    /**
     * Restarts only when no load is running; otherwise the indicator shown for `force` stays until
     * the running load hides it. Clearing the months and `metadataLoaded` makes `loadData` start
     * again from `fetchMetadata`.
     */
    @Suppress("SameParameterValue")
    private fun reload(force: Boolean) {
        if (force) {
            showRefreshing()
        }

        if (!loading.get()) {
            // Clearing the key set also removes the entries from `monthLoaded`.
            monthLoaded.keys.clear()

            metadataLoaded = false

            adapter.items.clear()
            adapter.notifyDataSetChanged()

            loadData()
        }
    }

    /**
     * Fallback after the summary read fails. It clears the list, reads the profile, then reads
     * stored transactions for the whole account range without network and appends them in one
     * batch. `loadError` stays true, so scrolling starts no new loads until a refresh.
     */
    private fun resetAndReload() {
        monthLoaded.keys.clear()

        adapter.items.clear()
        adapter.notifyDataSetChanged()

        val profileCallback = FunctionReadCallback<Profile> { p ->
            val callback = FunctionReadCallback<List<Transaction>> { transactions ->
                lifecycleScope.launchWhenResumed {
                    if (!isAdded) {
                        return@launchWhenResumed
                    }

                    appendTransactions(transactions)

                    setLoadError(true)
                    loading.set(false)

                    hideRefreshing()
                }
            }

            ReadTransactionsNoNetwork(callback,
                CoroutineScope(Dispatchers.Default),
                lifecycleScope,
                transactionRepository,
                SharedTimeStore,
                SequenceStoreImpl,
                DateTime(p.user.createdAt).toLocalDate().toString("yyyy-MM-dd"),
                LocalDate.now().plusDays(1).toString("yyyy-MM-dd"),
                _mobilityFilter.map { type -> type.code },
                _customCategoryFilter,
                voucherFilter,
                voucherFilter).perform()
        }

        ReadProfile(
            profileCallback,
            CoroutineScope(Dispatchers.Default),
            lifecycleScope,
            profileState,
            SharedTimeStore,
            SequenceStoreImpl,
            false,
            false).perform()
    }

    /**
     * A vertical, non-reversed layout whose scrolling `appendTransactions` can switch off.
     */
    inner class LayoutManager(private val context: Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {

        private var scrollEnabled = true

        fun setScrollEnabled(b: Boolean) {
            this.scrollEnabled = b
        }

        override fun canScrollVertically(): Boolean {
            // Scrolling is possible only when it is enabled here and the base class also allows
            // it.
            return scrollEnabled && super.canScrollVertically()
        }
    }

    /**
     * Handles the result of one month's read and carries the paging state of the `fetchPage` call
     * that created it: the month, the count so far, the limit and the transactions collected.
     */
    private class ReadCallbackMonth(
        private val fragment: ActivitiesFragment,
        private val month: LocalDate,
        private val fetched: Int,
        private val limit: Int,
        private val list: List<Transaction>
    ) : ReadEntity.ReadCallback<List<Transaction>> {

        /**
         * A failed page ends the batch: the flag is released and the empty view shown, and the
         * month stays unfinished, so a later `loadData` reads it again.
         */
        override fun onError(throwable: Throwable) {
            fragment.setLoadError(true)
            ErrorReporter.handleThrowable(throwable)

            fragment.loading.set(false)
            fragment.hideRefreshing()
            fragment.showEmptyView()
        }

        /**
         * A cached result is handled like a success, after logging the error.
         */
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<Transaction>) {
            AppLogger.error(ActivitiesFragment::class.simpleName, throwable)

            // Marking the month done makes the next `fetchPage` move on to the next older month.
            fragment.monthLoaded[month] = true

            fragment.view?.run {
                // Continues after 100 ms through the view's message queue; when the fragment has
                // no view, paging stops here.
                postDelayed({
                    fragment.fetchPage(fetched = fetched + cachedVersion.size, limit = limit, data = list + cachedVersion)
                }, 100)
            }
        }

        override fun onSuccess(entity: List<Transaction>) {
            fragment.monthLoaded[month] = true

            fragment.view?.run {
                postDelayed({
                    fragment.fetchPage(fetched = fetched + entity.size, limit = limit, data = list + entity)
                }, 100)
            }
        }
    }

    /**
     * Takes the year from the first visible row (a month header or a day row), or the current year
     * otherwise. With an empty list, the position is -1, `getOrNull` gives null and the header is
     * hidden.
     */
    private fun updateYearHeader(userStats: UserStatistics?) {
        AppLogger.log(ActivitiesFragment::class.simpleName, "UPDATE YEAR HEADER: $userStats")

        val context = context ?: return
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val data = adapter.items.getOrNull(firstVisibleItemPosition)?.data

        fragment_activities_yearHeader.visibility = if (data == null) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val year: Int = when (data) {
            is ActivityListAdapter.ListItem.MonthHeaderItem.MonthSummary -> data.month.year
            is ActivityListAdapter.ListItem.ActivitiesDayItem.DayActivities -> data.date.year
            else -> LocalDate.now().year
        }

        val yearString = year.toString()

        activitieslist_header_year.text = yearString

        // Statistics years are matched as strings against the year shown.
        val year_ = userStats?.years?.firstOrNull { it.year == yearString }
        val distanceText = year_?.let {
            // Sums the quantities of supported mobility types, which are read as metres by
            // `Distance.fromMeters`.
            var totalDistance = .0

            it.summary?.forEach { summaryStatistics ->
                if (summaryStatistics.transactionTypeId.isInSupportedTypes()) {
                    totalDistance += summaryStatistics.quantity ?: .0
                }
            }

            val distance = ValueFormatter.formatDistance(translation, Distance.fromMeters(totalDistance), App.distanceUnit)

            // Formats the distance with an empty second part of the `s_s_bullet` string.
            translation.formatWithUnit(R.string.s_s_bullet,
                distance,
                ""
            )
        } ?: ""

        activitieslist_header_distance.text = distanceText

        val diff = year_?.netCo2?.kg

        // Shows the size of the net CO2 only; its sign is shown by the colour and the thumb below.
        val co2Text = diff?.let {
            ValueFormatter.formatWeight(
                translation,
                Weight(it.absoluteValue),
                App.weightUnit
            )
        } ?: ""
        var color = CategoryResources.emissionsColor

        activitieslist_header_co2.text = co2Text

        val co2Thumb = activitieslist_header_thumb

        // A positive value uses the emissions colour and the up thumb, and a negative value uses
        // the savings colour and the down thumb. Exactly 0 keeps the emissions colour and leaves
        // the drawable unchanged.
        if (diff == null) {
            co2Thumb.setImageDrawable(null)
        } else {
            if (diff > 0.0) {
                color = CategoryResources.emissionsColor
                co2Thumb.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_thumb_up))
            } else if (diff < 0.0) {
                color = CategoryResources.savingsColor
                co2Thumb.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_thumb_down))
            }
        }
        activitieslist_header_co2.setTextColor(color)
        co2Thumb.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

    }

    companion object Factory {
        /**
         * Parses summary months of the form "yyyy-MM" in the server timezone.
         */
        private val YEAR_MONTH_DATE_FORMATTER = DateTimeFormat.forPattern("yyyy-MM").withZone(ServerConfig.serverTimezone)

        /**
         * The argument keys written here must match the ones `readArguments` reads back.
         */
        fun newInstance(transactionFilter: List<TransactionType>,
                        customCategoryFilter: List<String>,
                        voucherFilter: Boolean,
                        treeFilter: Boolean,
                        kudosFilter: Boolean,
                        referralFilter: Boolean): ActivitiesFragment {
            val args = Bundle()
            args.putIntArray("TRANSACTION_FILTER", transactionFilter.map(TransactionType::code).toIntArray())
            args.putStringArray("CUSTOM_CATEGORY_FILTER", customCategoryFilter.toTypedArray())
            args.putBoolean("VOUCHER_FILTER", voucherFilter)
            args.putBoolean("TREE_FILTER", treeFilter)
            args.putBoolean("REFERRAL_FILTER", referralFilter)
            args.putBoolean("KUDOS_FILTER", kudosFilter)

            return ActivitiesFragment().apply {
                arguments = args
            }
        }
    }
}
