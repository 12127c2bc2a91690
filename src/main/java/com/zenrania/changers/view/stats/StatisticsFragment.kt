/*
 * Shows a yearly CO2 and distance statistics screen, either for the user or for their
 * organisation, and a two-button tab row switches between the two. onStart starts a profile read.
 * Once the profile arrives, loadStatistics requests user or organisation statistics plus the first
 * page of challenges. Each result callback calls showStatistics when both a profile and statistics
 * are present. showStatistics rebuilds the tab and year buttons and passes the year matching
 * selectedYear to showYear, which fills the labels, the bar chart and the per-type breakdown. The
 * fields profile, statistics, company, selectedYear and animateChart are shared by callbacks and
 * click listeners, and `started` keeps onStart from launching overlapping loads.
 */
package com.zenrania.changers.view.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.binding.FragmentStatisticsBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Either
import com.zenrania.changers.domain.model.shared.Left
import com.zenrania.changers.domain.model.shared.Right
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.statistics.YearStatistics
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneysCount
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadOrganisationStatistics
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.pushnotifications.PusherEvent
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.activity.ActivitiesActivity
import com.zenrania.changers.view.customviews.StyleableCheckButton
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.AutoRefreshFragment
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.undefinedjourneys.UndefinedListActivity
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate

/**
 * The refresh timing comes from AutoRefreshFragment: shouldAutoRefresh and reloadData are its
 * hooks, and shouldAutoRefresh compares against the inherited lastRefreshTime.
 */
class StatisticsFragment : AutoRefreshFragment() {

    /**
     * Stays null until the first profile read returns. Every rendering path returns early while it
     * is null.
     */
    private var profile: Profile? = null
    /**
     * Left holds personal statistics and Right holds organisation statistics. Whichever callback
     * ran last overwrites it, so challengesState can render it later.
     */
    private var statistics: Either<UserStatistics, OrganisationStatistics>? = null

    /**
     * True shows organisation figures. It starts from the IS_COMPANY argument, and a tab click
     * sets it (index 1 means true).
     */
    private var company: Boolean = false
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentStatisticsBinding

    /**
     * A fresh or cached profile continues into a statistics load. A plain error shows a connection
     * error and clears `started`, so the next onStart tries again.
     */
    private val profileCallback = object : ReadEntity.ReadCallback<Profile> {
        private fun updateProfile(profile: Profile) {
            // The fragment may have been detached while the read ran; returning here avoids
            // touching binding or resources.
            if (!isAdded) {
                return
            }

            this@StatisticsFragment.profile = profile
            // This is a non-forced load, so the use cases may answer from stored data instead of
            // forcing a refresh.
            loadStatistics(false)
        }

        // A failed refresh that still has a cached copy shows the cached profile instead of an
        // error.
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            updateProfile(cachedVersion)
        }

        override fun onError(throwable: Throwable) {
            ErrorReporter.showError(ErrorMapper.buildConnectionError())
            // Without this reset, the getAndSet guard in onStart would block every later load
            // after one failed profile read.
            started.set(false)
        }

        override fun onSuccess(entity: Profile) {
            updateProfile(entity)
        }
    }

    /**
     * onStart sets it. It is cleared at the end of showStatistics or on a profile error. While it
     * is true, a repeated onStart does nothing.
     */
    private val started = AtomicBoolean(false)
    private val challengeRepository = RepositoryProvider.instance.provideGroupStatsRepository()
    /**
     * Despite its name, this is the repository handed to ReadUndefinedJourneysCount, not a count.
     */
    private val undefinedCount = RepositoryProvider.instance.provideGoalRepository()
    /**
     * Holds the year as a string, for example "2024", so it can be compared with
     * YearStatistics.year. A tab switch resets it to the current year, and a year button click
     * sets it to that button's year.
     */
    private var selectedYear = LocalDate.now().year.toString()
    /**
     * When true, the next showBarChart animates. showBarChart clears it and year clicks set it
     * again, so pull-to-refresh and tab switches redraw without animation.
     */
    private var animateChart = true

    /**
     * Challenges, statistics and the profile arrive independently, and whichever arrives last
     * triggers showStatistics.
     */
    private val challengesState = FunctionReadCallback<List<Challenge>> {
        if (!isAdded) {
            return@FunctionReadCallback
        }

        // Copied into a local so the null check smart-casts even if the field changes afterwards.
        val profile = profile
        if (profile == null) {
            return@FunctionReadCallback
        }

        // This path shows stats even when no current challenge was found.
        val stats = statistics
        if (stats != null) {
            showStatistics(profile, stats)
        }
    }

    private val userStatsState = FunctionReadCallback<UserStatistics> {
        // Stored before the isAdded check, so the result is kept even while detached and
        // challengesState can render it later.
        val stats = Left<UserStatistics>(it)
        statistics = stats
        if (!isAdded) {
            return@FunctionReadCallback
        }

        val profile = profile
        // Statistics are shown whether or not a current challenge was found.
        if (profile == null) {
            return@FunctionReadCallback
        }

        showStatistics(profile, stats)
    }

    private val orgStatsState = FunctionReadCallback<OrganisationStatistics> {
        // Stored before the isAdded check for the same reason as userStatsState; Right marks
        // organisation data for showStatistics.
        val stats = Right<OrganisationStatistics>(it)
        statistics = stats
        if (!isAdded) {
            return@FunctionReadCallback
        }

        val profile = profile
        // Statistics are shown whether or not a current challenge was found.
        if (profile == null) {
            return@FunctionReadCallback
        }

        showStatistics(profile, stats)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, personal statistics are shown.
        company = arguments?.getBoolean("IS_COMPANY") ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The spinner shows at once. It is hidden only by stopRefreshingDelayed at the end of
        // showYear, so it stays up if no year matching selectedYear is found.
        showRefreshing()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentStatisticsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // getAndSet returns the previous value. The first call sees false and loads; later calls
        // return while a load is still marked as running.
        if (started.getAndSet(true)) {
            return
        }

        loadProfile()
        // The undefined-journeys count loads alongside the profile and does not wait for it.
        loadUndefinedCount(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so binding is already assigned for the click, chart and refresh
        // setup.
        setupClickActions()
        setupChart()
        setupRefresh()
    }

    override fun shouldAutoRefresh(): Boolean {
        // Refreshes when either push event in SharedTimeStore is newer than the last refresh. For
        // example, a tree-planted time of 200 after a refresh at 150 triggers a reload.
        return SharedTimeStore.get(PusherEvent.EVENT_TREES_PLANTED.name) > lastRefreshTime
                || SharedTimeStore.get(PusherEvent.EVENT_TRANSACTION_CREATED.name) > lastRefreshTime
    }

    override fun reloadData(force: Boolean) {
        // Only a forced refresh (pull-to-refresh) asks a hosting TrackingBaseActivity for wearable
        // data before the statistics reload.
        if (force) {
            val activity = activity
            if (activity is TrackingBaseActivity) {
                activity.requestWearablesData()
            }
        }

        // force is passed on so the statistics use case can skip stored data; challenges are
        // always read without force.
        loadStatistics(force)
    }

    private fun openActivities() {
        // context is null once the fragment is detached, and then nothing is started.
        context?.let { c ->
            startActivity(
                    ActivitiesActivity.createIntent(
                            context = c,
                            mobilityFilter = TransactionType.getSortedActivities().toList(),
                            customActivitiesFilter = CategoryResources.enabledSlugs().toList(),
                            voucherFilter = true,
                            treeFilter = true,
                            kudosFilter = true,
                            referralFilter = true)
            )
        }
    }

    private fun openUndefinedList() {
        context?.run {
            startActivity(UndefinedListActivity.newIntent(this))
        }
    }

    /**
     * Keeps the spinner up for another 300 ms before hiding it. isAdded is checked again inside
     * the runnable because the fragment may be detached during the delay.
     */
    private fun stopRefreshingDelayed() {
        if (!isAdded) {
            return
        }

        binding.refreshLayout.postDelayed({
            if (!isAdded) {
                return@postDelayed
            }

            binding.refreshLayout.isRefreshing = false
        }, 300)
    }

    private fun loadProfile() {
        ReadProfile(profileCallback, CoroutineScope(Dispatchers.IO), lifecycleScope, profileState, SharedTimeStore, SequenceStoreImpl).perform()
    }

    private fun loadStatistics(forceRefresh: Boolean) {
        // Exactly one of the two statistics use cases runs, chosen by company. Both deliver to
        // callbacks that replace `statistics`.
        if (company) {
            ReadOrganisationStatistics(orgStatsState, CoroutineScope(Dispatchers.IO), lifecycleScope, statisticsState,
                    SharedTimeStore, SequenceStoreImpl, forceRefresh).perform()
        } else {
            ReadCurrentUserStatistics(userStatsState, CoroutineScope(Dispatchers.IO), lifecycleScope, teamRepository,
                    SharedTimeStore, SequenceStoreImpl, forceRefresh).perform()
        }

        // Only one challenge is requested (page 1, limit 1). challengesState ignores the list and
        // uses the arrival only as a trigger to render.
        ReadChallenges(challengesState, CoroutineScope(Dispatchers.IO), lifecycleScope, challengeRepository, SharedTimeStore, SequenceStoreImpl,
                fromPage = 1, limit = 1).perform()
    }

    private fun showTabs(tabs: Pair<Factory.TabData, Factory.TabData>) {
        if (!isAdded) {
            return
        }

        binding.apply {
            // An empty group means this is the first render, so the buttons are created. Later
            // calls only update the texts, which keeps the check state and listeners.
            val onlyTabs = pageFragmentstatisticsSegmentedGroup.childCount == 0
            if (onlyTabs) {
                // Index 0 is personal and index 1 is organisation; createTabButton maps a click
                // back to company through this index.
                val firstTab = createTabButton(tabs.first, 0, selected = !company)
                val secondTab = createTabButton(tabs.second, 1, selected = company)
                pageFragmentstatisticsSegmentedGroup.removeAllViews()
                pageFragmentstatisticsSegmentedGroup.addView(firstTab)
                pageFragmentstatisticsSegmentedGroup.addView(secondTab)
            } else {
                (pageFragmentstatisticsSegmentedGroup.getChildAt(0) as? StyleableCheckButton)?.let { Sydalio.setText(it, tabs.first.text) }
                (pageFragmentstatisticsSegmentedGroup.getChildAt(1) as? StyleableCheckButton)?.let { Sydalio.setText(it, tabs.second.text) }
            }
        }
    }

    private fun showYearButtons(years: List<Factory.TabData>) {
        if (!isAdded) {
            return
        }

        // The buttons are rebuilt when the count differs. For example, 2 existing buttons and 3
        // years means a rebuild, while an equal count reuses the children by index.
        val onlyTabs = years.size != binding.pageFragmentstatisticsYearSegmentedGroup.childCount
        val list = mutableListOf<StyleableCheckButton>()
        years.forEachIndexed { index, tab ->
            val item = if (onlyTabs) {
                LayoutInflater.from(context)
                        .inflate(R.layout.item_radio_button, binding.pageFragmentstatisticsYearSegmentedGroup, false) as StyleableCheckButton
            } else {
                // Reuse assumes each child is a StyleableCheckButton in the same order as `years`;
                // otherwise the cast throws ClassCastException.
                binding.pageFragmentstatisticsYearSegmentedGroup.getChildAt(index) as StyleableCheckButton
            }
            Sydalio.setText(item, tab.text)
            item.isChecked = tab.isSelected
            // The listener is replaced on every call, so it always captures the current tab's id.
            item.setOnClickListener { view ->
                binding.pageFragmentstatisticsYearSegmentedGroup.children.forEach {
                    if (it != view && it is StyleableCheckButton) {
                        it.isChecked = false
                    }
                }
                animateChart = true
                selectedYear = tab.id.toString()
                // Reloads without force; the resulting showStatistics then shows the year matching
                // the new selectedYear.
                loadStatistics(false)
            }
            list.add(item)
        }

        // New buttons are added only after all of them are built, so the group is replaced in one
        // pass.
        if (onlyTabs) {
            binding.pageFragmentstatisticsYearSegmentedGroup.removeAllViews()
            list.forEach {
                binding.pageFragmentstatisticsYearSegmentedGroup.addView(it)
            }
        }

        val currentYear = LocalDate.now().year
        // Hidden only when there is at most one year and it is the current one. For example,
        // [2024] in 2024 hides the row, [2023] alone shows it, and an empty list shows it because
        // firstOrNull is null.
        binding.pageFragmentstatisticsYearSegmentedGroup.visibility = if (years.size <= 1 && years.firstOrNull()?.id == currentYear) View.GONE else View.VISIBLE
    }

    private fun createTabButton(tab: Factory.TabData, index: Int, selected: Boolean): StyleableCheckButton {
        val item = LayoutInflater.from(context)
                .inflate(R.layout.item_radio_button, binding.pageFragmentstatisticsSegmentedGroup, false) as StyleableCheckButton
        Sydalio.setText(item, tab.text)
        item.isChecked = selected
        item.setOnClickListener {
            binding.pageFragmentstatisticsSegmentedGroup.children.forEach {
                if (it != item && it is StyleableCheckButton) {
                    it.isChecked = false
                }
            }
            // The year resets to the current year because the other data set may not contain the
            // previously selected year.
            company = index == 1
            selectedYear = LocalDate.now().year.toString()
            loadStatistics(false)
        }
        return item
    }

    private fun showStatistics(profile: Profile, stats: Either<UserStatistics, OrganisationStatistics>) {
        if (!isAdded) {
            return
        }

        // The second tab uses the world label unless isGlobal is exactly false, so a null isGlobal
        // also gives the world label.
        showTabs(Factory.TabData(0, getTranslation().formatSingle(R.string.you), !company) to
                Factory.TabData(1, getTranslation().formatSingle(if (profile.organisation.isGlobal != false)
                    R.string.ranking_type_world
                else
                    R.string.company), company))

        // The else branch covers Either values that are neither Left nor Right; it gives null,
        // which later becomes an empty list.
        val ys = when (stats) {
            is Left -> stats.value.years
            is Right -> stats.value.years
            else -> null
        }

        // Only the last three years that contain any distance can be selected.
        val filteredYear = ys.orEmpty().takeLast(3).asSequence()
                .filter { it.totalDistance.toMeters() > 0.0 }
                .mapNotNull { it.year }
                .toSortedSet()

        // Logs the years with a '*' before the selected one, for example [2022, *2023].
        ChangersLogger.logMessage("StatisticsFragment", "is org? $company available years: [${filteredYear.map { "${if (it == selectedYear) "*" else ""}$it" }}]")

        // takeLast(3) runs before the distance filter. For example, 2020 to 2023 with zero
        // distance in 2021 yields [2022, 2023]. The year strings are sorted and deduplicated, and
        // toInt throws NumberFormatException on a non-numeric year.
        showYearButtons(filteredYear.map {
            Factory.TabData(it.toInt(), it, it == selectedYear)
        })

        // This searches the unfiltered list, so a selected year without a button still renders.
        // With no match, showYear is skipped and the previous content stays on screen.
        ys?.find {
            it.year == selectedYear
        }?.let {
            showYear(it)
        }

        // Clears the load guard so a later onStart loads again.
        started.set(false)
    }

    private fun showRefreshing() {
        if (!isAdded) {
            return
        }

        binding.refreshLayout.isRefreshing = true
    }

    private fun setupRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            // Pull-to-refresh always forces a reload.
            reloadData(true)
        }
    }

    private fun setupClickActions() {
        binding.pageFragmentstatisticsActivitiesBanner.apply {
            // The activities link opens the full activity list, and the undefined link opens the
            // list of unclassified journeys.
            setOnActivitiesClickListener { openActivities() }
            setOnUndefinedClickListener { openUndefinedList() }
        }
    }

    private fun setupChart() {
        // The chart is configured once per view; showBarChart only replaces its data.
        val yAxisRight = binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.axisRight
        val yAxisLeft = binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.axisLeft
        val xAxis = binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.xAxis

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setDrawValueAboveBar(true)

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.legend.setEnabled(false)

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setDrawMarkers(false)
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.description.setEnabled(false)
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setDrawBorders(false)
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setDrawGridBackground(false)

        // Touch is disabled, so there is no highlighting, dragging or zooming on the bars.
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setTouchEnabled(false)

        // Axes, labels and grid lines are hidden; the chart only shows the bars.
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(false)
        xAxis.setValueFormatter(null)

        // Both axes start at zero so the bars grow from the baseline, even though the axes are
        // hidden.
        yAxisLeft.setAxisMinimum(0f)
        yAxisRight.setAxisMinimum(0f)

        yAxisRight.setDrawGridLines(false)
        yAxisRight.setDrawAxisLine(false)
        yAxisRight.setDrawLabels(false)
        yAxisRight.setDrawZeroLine(false)
        yAxisRight.resetAxisMaximum()
        yAxisRight.setEnabled(false)

        yAxisLeft.setEnabled(false)

        // Zero offsets let the bars fill the chart view from edge to edge.
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setViewPortOffsets(0f, 0f, 0f, 0f)
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setExtraOffsets(0f, 0f, 0f, 0f)
    }

    private fun showBarChart(yearStats: YearStatistics) {
        val values = mutableListOf<BarEntry>()
        // A missing weight becomes a zero-height bar. Savings sit at x 0 and emissions at x 1, and
        // the colour list below follows the same order.
        val savings = yearStats.co2Avoided?.kg?.toFloat() ?: 0f
        val emissions = yearStats.co2Emissions?.kg?.toFloat() ?: 0f
        values.add(BarEntry(0f, savings))
        values.add(BarEntry(1f, emissions))
        val dataSet = BarDataSet(values, "")
        with(CategoryResources) {
            dataSet.setColors(arrayOf(savingsColor, emissionsColor).toList())
        }
        // Bar values are hidden because the amounts appear in the text views.
        dataSet.setDrawValues(false)
        val data = BarData(dataSet)

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.setData(data)
        // invalidate redraws the chart with the new data set.
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.invalidate()

        if (animateChart) {
            binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.animateY(150)
        }

        // Cleared after the first draw, so later redraws of the same year are not animated.
        animateChart = false
    }

    private fun showCo2Savings(weight: Weight) {
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2SavingsLabel, getTranslation().formatSingle(R.string.prompt_manualEntrySaved_savings))
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Savings,
                ValueFormatter.formatWeight(getTranslation(), weight, App.weightUnit))
    }

    private fun showCo2Emissions(weight: Weight) {
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2EmissionsLabel, getTranslation().formatSingle(R.string.prompt_manualEntrySaved_emissions))
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Emissions,
                ValueFormatter.formatWeight(getTranslation(), weight, App.weightUnit))
    }

    private fun showDistance(distance: Distance) {
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsDistance, getTranslation().formatWithUnit(
                R.string.total_s,
                ValueFormatter.formatDistance(getTranslation(), distance, App.distanceUnit)
        ))
    }

    /**
     * When isEmpty is true, the amount is replaced by a no-activity text in the regular font.
     * Otherwise resId is formatted with the weight in the medium font. The colour is applied in
     * both cases.
     */
    private fun showCo2Balance(@StringRes resId: Int, weight: Weight, @ColorInt color: Int, isEmpty: Boolean) {
        if (isEmpty) {
            Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Balance, getTranslation().formatSingle(R.string.no_activity_yet))
            binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Balance.typeface = AppTypefaces.getRegularFont()
        } else {
            Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Balance, getTranslation().formatWithUnit(
                    resId,
                    ValueFormatter.formatWeight(getTranslation(), weight, App.weightUnit)
            ))
            binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Balance.typeface = AppTypefaces.getMediumFont()
        }

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2Balance.setTextColor(color)
    }

    private fun showCo2BalanceLabel(@StringRes resId: Int) {
        // The label includes selectedYear, for example the resource formatted with "2023".
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsCo2BalanceLabel, getTranslation().formatWithUnit(resId, selectedYear))
    }

    private fun showDistanceLabel(@StringRes resId: Int) {
        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsDistanceLabel, getTranslation().formatWithUnit(resId, selectedYear))
    }

    private fun showEmptyState(list: List<Summary>) {
        // A null quantity counts as 0. An empty list, or a list where every quantity is zero,
        // gives true.
        val isEmpty = list.sumByDouble {
            it.quantity ?: 0.0
        } == 0.0

        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsEmptyView.root.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the chart's space in the layout while the empty view
        // shows.
        binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsBarChart.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE

        Sydalio.setText(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsEmptyView.text, getTranslation().formatSingle(R.string.go_out_for_a_walk))
    }

    private fun loadUndefinedCount(force: Boolean) {
        // The count goes to updateUndefinedCount, which drops it if the fragment is detached.
        ReadUndefinedJourneysCount(
                FunctionReadCallback { updateUndefinedCount(it) },
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                undefinedCount,
                SharedTimeStore,
                SequenceStoreImpl,
                force)
                .perform()
    }

    private fun showYearDetails(yearStats: YearStatistics) {
        // The empty state and chart are set first, then StatsLayoutBuilder fills the distances
        // layout with one row per summary and category entry.
        showEmptyState(yearStats.summary.orEmpty())
        showBarChart(yearStats)
        StatsLayoutBuilder(yearStats, getTranslation())
                .populate(binding.pageFragmentstatisticsStatisticsContents.pageFragmentstatisticsDistancesLayout)
    }

    private fun showYear(yearStats: YearStatistics) {
        if (!isAdded) {
            return
        }

        // The sign of netCo2 decides between savings and emissions wording; a missing savings or
        // emissions weight falls back to 0 kg.
        val co2Balance = yearStats.netCo2
        val co2Savings: Weight = yearStats.co2Avoided ?: Weight(0.0)
        val co2Emissions: Weight = yearStats.co2Emissions ?: Weight(0.0)
        val distance = yearStats.totalDistance

        val profile = profile
        // The profile is needed to choose between the company and world label texts.
        if (profile == null) {
            return
        }

        val summary = yearStats.summary?.toMutableList() ?: mutableListOf()

        // The empty state here depends only on zero total distance, separately from the
        // summary-based check in showEmptyState.
        val isEmpty = distance.kilometers == 0.0

        // Every transaction type gets an entry, even without any activity.
        summary.addAll(TransactionType.summaryTypes().filter { !summary.any { summaryEntry -> summaryEntry.transactionTypeId == it } }.map { Summary(it, Weight(0.0), Weight(0.0), 0.0, 0.0, 0.0) })

        // A zero balance counts as savings, so 0 kg uses s_co2_savings.
        val isPositive = co2Balance.kg >= 0.0

        // Sorting by transactionTypeId keeps the breakdown order stable whatever order the server
        // returns.
        val sortedSummary = summary.sortedWith(compareBy {
            it.transactionTypeId
        })

        // Kotlin's sortedBy places categories with a null id before the others.
        val customCategories = yearStats.customActivityCategories.orEmpty().sortedBy {
            it.category?.id
        }

        showCo2BalanceLabel(when {
            !company -> R.string.your_mobility_co2_balance_update
            profile.organisation.isGlobal == false -> R.string.your_company_co2_balance_update
            else -> R.string.world_co2_balance_update
        })

        // The absolute value is shown and the sign is carried by resId. For example, -12.5 kg
        // shows the emissions string with 12.5 kg in the emissions colour. A zero distance forces
        // the primary text colour.
        showCo2Balance(if (isPositive) R.string.s_co2_savings else R.string.s_co2_emissions,
                Weight(Math.abs(co2Balance.kg)),
                if (isEmpty) ViewUtils.getTextPrimaryColor() else if (isPositive) CategoryResources.savingsColor else CategoryResources.emissionsColor,
                isEmpty)
        showCo2Savings(co2Savings)
        showCo2Emissions(co2Emissions)

        showDistanceLabel(when {
            !company -> R.string.your_mobility_split_update
            // As with the balance label, isWorld null falls through to the world label here.
            profile.organisation.isGlobal == false -> R.string.company_mobility_split_update
            else -> R.string.world_mobility_split_update
        })
        showDistance(distance)
        // copy passes the padded and sorted lists without changing the received yearStats.
        showYearDetails(yearStats.copy(summary = sortedSummary, customActivityCategories = customCategories))

        // The spinner clears only after a year has been rendered.
        stopRefreshingDelayed()
    }

    private fun updateUndefinedCount(count: Int) {
        if (!isAdded) {
            return
        }

        // The banner shows this number on its undefined-journeys entry.
        binding.pageFragmentstatisticsActivitiesBanner.undefinedCount = count
    }

    companion object Factory {

        /**
         * id is the tab index (0 or 1) for the scope tabs and the year number for the year
         * buttons. isSelected sets the initial check state.
         */
        data class TabData(
            val id: Int,
            val text: String,
            val isSelected: Boolean
        )

        /**
         * The flag is stored in the arguments so it survives fragment recreation; onCreate reads
         * it back.
         */
        fun newInstance(isCompany: Boolean = false): StatisticsFragment {
            return StatisticsFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean("IS_COMPANY", isCompany)
                arguments = bundle
            }
        }
    }
}
