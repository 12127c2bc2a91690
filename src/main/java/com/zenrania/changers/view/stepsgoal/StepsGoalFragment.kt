/*
 * Shows a week of daily step totals against the user's step goal as seven day rings and a bar
 * chart, with switchable 7-day, month and year averages. onViewCreated builds the rings and chart
 * from an all-zero placeholder, then waits for two separate inputs: the profile from
 * ProfileViewModel and the walking transactions read by ReadTransactions. Whichever of the two
 * arrives second calls updateSteps, which sums per-day totals into dailySteps on a background
 * coroutine, derives the averages and bar colours, and stores the result in cachedData and
 * SessionManager.listener. Once the fragment is resumed, applySteps recomputes from those totals
 * and applyData redraws everything from stepsData, which the ring and bar methods read by day
 * offset, where 0 is today and -6 is six days ago.
 */
package com.zenrania.changers.view.stepsgoal

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.StepsFragmentBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.theming.Stylesheet
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.session.SessionManager
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.StyleableView2 as StyleableView
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.rahatarmanahmed.cpv.CircularProgressView
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate

class StepsGoalFragment : StepsGoalFragmentBase() {

    /**
     * Latest non-null profile from the view model. updateSteps needs it together with activities,
     * so transactions that arrive first wait until it is set.
     */
    private var currentProfile: Profile? = null
    /**
     * Last transaction list delivered to readCallback, fresh or cached. It is kept so that a later
     * profile emission can run updateSteps without reading the transactions again.
     */
    private var activities: List<Transaction>? = null

    // State
    private var stepsData = StepsGoalData(IntArray(7), IntArray(7), -1.0, -1.0, -1.0, -1)
    /**
     * Guards applySteps against re-entry. getAndSet(true) returns true while an earlier call has
     * not yet reached its reset, and the new call is then dropped.
     */
    private val updating = AtomicBoolean(false)
    /**
     * Seeded from SessionManager.listener, so a fragment created after an earlier update starts
     * with data and updateSteps skips the progress placeholder. updateSteps writes each new result
     * back to both places.
     */
    private var cachedData: StepsGoalData? = SessionManager.listener
    /**
     * One callback instance, shared by every ReadTransactions that loadTransactions creates.
     */
    private val readCallback = ReadStepsCallback()
    /**
     * Scoped to the activity, so this profile LiveData is the same one that other fragments of the
     * activity see.
     */
    private val profileViewModel: ProfileViewModel by activityViewModels()
    private lateinit var binding: StepsFragmentBinding
    /**
     * Application context captured in onAttach. The background paths in updateSteps and
     * computeBarColors use it, so they do not depend on the fragment still being attached.
     */
    private lateinit var appContext: Context

    /**
     * Step total per day by age: index 0 is today and index n is n days ago. The 365 slots serve
     * the year average, and copyPrefix cuts longer requests to this size, so a 366-day request on
     * 31 December of a leap year averages 365 entries.
     */
    private val dailySteps: IntArray = IntArray(365)

    // Model
    data class StepsGoalData(
        val lastWeekSteps: IntArray,
        val lastWeekColors: IntArray,
        val sevenDaysAverage: Double,
        val monthAverage: Double,
        val yearAverage: Double,
        val goal: Int
    )

    /**
     * Holds the views of one inflated day ring and styles them once at creation. inflateDayView
     * stores it as the view's tag and bindChildView reads it back.
     */
    private inner class ViewHolder(private val rootView: View) {
        val doneMark: ImageView = rootView.findViewById(R.id.steps_item_done_mark)
        val weekdayText: TextView = rootView.findViewById(R.id.steps_item_weekday_textview)
        val progressView: CircularProgressView = rootView.findViewById(R.id.steps_item_progress_view)
        val progressBackground: CircularProgressView = rootView.findViewById(R.id.steps_item_progress_view_background)

        init {
            val dailyGoalStylesheet = getDailyGoalStylesheet()
            val graphStepsStylesheet = Stylesheets.getStylesheet(".daily-goal-graph-steps")

            // Both colour keys are optional; when one is missing, that ring view keeps whatever
            // colour it already had.
            dailyGoalStylesheet.getStyle("progress-bar-collapsed-color")?.let {
                progressView.setColor(Colour.parse(it).asInt)
            }

            dailyGoalStylesheet.getStyle("circle-color")?.let {
                progressBackground.setColor(Colour.parse(it).asInt)
            }

            StyleableTextView.applyStylesheet(weekdayText, graphStepsStylesheet)
        }
    }

    /**
     * Counts today as well, so on the 10th of a month this returns 10.
     */
    private fun daysInMonthSoFar(): Int {
        val today = LocalDate.now()
        val startOfMonth = today.withDayOfMonth(1)
        return Days.daysBetween(startOfMonth, today).days + 1
    }

    /**
     * Counts today as well, so 10 March of a non-leap year gives 31 + 28 + 10 = 69.
     */
    private fun daysInYearSoFar(): Int {
        val today = LocalDate.now()
        val startOfYear = today.withDayOfYear(1)
        return Days.daysBetween(startOfYear, today).days + 1
    }

    /**
     * The earlier of 14 days before today and the first day of the current year.
     */
    private fun firstDayToLoad(today: LocalDate): LocalDate {
        // On 5 January, fourteen days back is 22 December, which falls before 1 January, so
        // loading starts in the previous year and the 14-day colour window stays full. From 16
        // January on, the start of the year is the earlier date and wins.
        val twoWeeksAgo = today.minusDays(14)
        val startOfYear = today.withDayOfYear(1)
        return if (startOfYear.isBefore(twoWeeksAgo)) startOfYear else twoWeeksAgo
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StepsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. setupWeekdayViews must inflate the seven children before renderWeekBars
     * binds them by index, and this first render draws the all-zero placeholder, whose goal is -1.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLabels()
        setupWeekdayViews()
        renderWeekBars()
        configureChart()
        updateProgressBarTint()
        bindClickListeners()
        // Both inputs start here, and updateSteps runs only after each has delivered.
        observeProfile()
        loadTransactions()
    }

    private fun bindClickListeners() {
        binding.stepsGoalExpandIcon.setOnClickListener {
            toggleDetails()
        }
        // The year chip shows the four-digit current year. The month chip below shows the
        // capitalised full month name, formatted in the default locale.
        Sydalio.setText(binding.stepsChipYear, DateTime.now().toString("yyyy"))
        binding.stepsChipYear.setOnClickListener {
            showYearAverage()
        }
        binding.stepsChipWeek.setOnClickListener {
            showWeekAverage()
        }

        Sydalio.setText(binding.stepsChipMonth, DateTime.now().toString("MMMM").capitalize())
        binding.stepsChipMonth.setOnClickListener {
            showMonthAverage()
        }

        binding.stepsGoalSettingsIcon.setOnClickListener {
            openSettings()
        }
    }

    /**
     * Each chip handler shows one stored average and unchecks the other two chips, so the three
     * act as a single choice. The clicked chip's own checked state is left to the chip itself.
     */
    private fun showMonthAverage() {
        Sydalio.setText(binding.stepsAverageCount,
            NumberFormatter.formatWhole(stepsData.monthAverage))
        binding.stepsChipYear.isChecked = false
        binding.stepsChipWeek.isChecked = false
    }

    private fun showYearAverage() {
        binding.stepsChipMonth.isChecked = false
        binding.stepsChipWeek.isChecked = false
        Sydalio.setText(binding.stepsAverageCount, NumberFormatter.formatWhole(stepsData.yearAverage))
    }

    private fun showWeekAverage() {
        Sydalio.setText(binding.stepsAverageCount, NumberFormatter.formatWhole(stepsData.sevenDaysAverage))
        binding.stepsChipMonth.isChecked = false
        binding.stepsChipYear.isChecked = false
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    private fun openSettings() {
        activity?.let {
            it.startActivity(StepsGoalSettingsActivity.createIntent(it))
        }
    }

    /**
     * Adds one equally weighted ring per entry of lastWeekSteps, which is seven, ordered oldest
     * first. The loop runs over day offsets -6 to 0, so child 0 is six days ago and the last child
     * is today, and renderWeekBars relies on the same order.
     */
    private fun setupWeekdayViews() {
        // remove all views just in case
        binding.stepsWeekdaysLayout.removeAllViews()
        // Zero width with weight 1 splits the row evenly; bindChildView later replaces these
        // params.
        val params = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
        )

        for (i in -stepsData.lastWeekSteps.size + 1..0) {
            val childView = inflateDayView()
            binding.stepsWeekdaysLayout.addView(childView, params)
        }
    }

    private fun observeProfile() {
        // Null emissions are ignored, so the last known profile stays in use.
        profileViewModel.getProfile().observe(viewLifecycleOwner, Observer<Profile?> { next ->
            if (next != null) {
                currentProfile = next
                // activities stays null until the first read returns. After that, each new profile
                // recomputes the steps from the stored list.
                activities?.let { updateSteps(next, it) }
            }
        })
    }

    private fun hasCachedData(): Boolean {
        return cachedData != null
    }

    /**
     * Runs on the main thread after updateSteps has set cachedData. lastSteps holds 14 daily
     * totals with index 0 as today; they overwrite the start of dailySteps before everything is
     * derived again.
     */
    private fun applySteps(lastSteps: IntArray) {
        if (cachedData == null) {
            return
        }

        // Skips the whole call while another apply is in progress. The flag is cleared only after
        // applyData returns.
        if (updating.getAndSet(true)) {
            return
        }

        var index = 0
        for (step in lastSteps) {
            if (dailySteps[index] != step) {
                dailySteps[index] = step
            }
            index++
        }

        // Unlike updateSteps, these averages use the full month and year prefixes with no
        // days-since-joining cap, and the goal is read from preferences again.
        val sevenDaysSteps = copyPrefix(dailySteps, 7)
        val colors = computeBarColors(copyPrefix(dailySteps, 7),
                copyPrefix(dailySteps, 14))
        val sevenDaysAverage = averageOf(copyPrefix(dailySteps, 7))
        val monthAverage = averageOf(copyPrefix(dailySteps, daysInMonthSoFar()))
        val yearAverage = averageOf(copyPrefix(dailySteps, daysInYearSoFar()))
        // requireContext works here because applySteps is only called from inside
        // launchWhenResumed.
        val goal = PreferencesService(requireContext()).streakDays

        val readStepsData = StepsGoalData(sevenDaysSteps,
                colors,
                sevenDaysAverage,
                monthAverage,
                yearAverage,
                goal)
        applyData(readStepsData)
        updating.set(false)
    }

    /**
     * Returns the first count entries, or the whole array when count is larger. A count of 7 on
     * the 365-entry dailySteps yields today plus the six days before it.
     */
    private fun copyPrefix(dailySteps: IntArray, count: Int): IntArray {
        val size = if (count > dailySteps.size) dailySteps.size else count
        return dailySteps.copyOfRange(0, size)
    }

    /**
     * Null or empty input yields 0.0 instead of dividing by zero; for example, [6000, 3000, 0]
     * averages to 3000.0.
     */
    private fun averageOf(array: IntArray?): Double {
        var sum = 0.0
        if (array != null && array.isNotEmpty()) {
            val len = array.size.toDouble()
            for (`val` in array) sum += `val`.toDouble()
            sum /= len
        }
        return sum
    }

    /**
     * Colours the seven newest days. A day below the goal gets the not-reached colour; a day at or
     * above it gets a palette colour picked by its place in its current run of goal days.
     * wholeStepsWindow holds 14 days, newest first, so a run that began before the visible week
     * still counts.
     */
    private fun computeBarColors(steps: IntArray, wholeStepsWindow: IntArray): IntArray {
        val dailyGoalColors = try {
            val stylesheet: Stylesheet = getDailyGoalStylesheet()
            val asColor: String.() -> Int = { Colour.parse(this).asInt }
            // Reads the keys progress-bar-color-1 to -7. Any missing key makes !! throw, which
            // falls through to the resource palette below.
            val colors = IntRange(1, 7).map {
                val progressColorStyle: String = stylesheet.getStyle("progress-bar-color-" + it)!!
                progressColorStyle.asColor()
            }.toIntArray()
            colors
        } catch (t: Throwable) {
            // if we can't parse the stylesheet for any reason,
            // just use a default palette
            appContext.resources.getIntArray(R.array.daily_goal_colors)
        }

        val offsets = IntArray(wholeStepsWindow.size)
        val dailyGoalIndexes = IntArray(steps.size)
        val goalSteps = PreferencesService(appContext).streakDays
        var offset = 0
        var index = wholeStepsWindow.size - 1
        offsets[index] = if (wholeStepsWindow[index] >= goalSteps) 1 else 0
        // iterate from the oldest day to the newest, counting consecutive days that reached the goal
        for (i in wholeStepsWindow.size - 2 downTo 0) {
            if (wholeStepsWindow[i] >= goalSteps) {
                // This is a post-increment: the first goal day of a run gets 0, the next gets 1,
                // and so on. With goal 5000 and days 3, 2, 1 and 0 at 4000, 6000, 7000 and 8000,
                // index 3 resets the count and indexes 2, 1 and 0 get 0, 1 and 2, so today takes
                // the third palette colour.
                offsets[i] = offset++
            } else {
                offsets[i] = 0
                offset = 0 // reset
            }
            if (i < dailyGoalIndexes.size) {
                if (steps[i] >= goalSteps) {
                    // The modulo wraps long runs. With seven palette colours, the eighth
                    // consecutive goal day has offset 7 and reuses the first colour.
                    dailyGoalIndexes[i] = dailyGoalColors[offsets[i] % dailyGoalColors.size]
                } else {
                    dailyGoalIndexes[i] = try {
                        // A missing or unparsable expanded colour falls back to
                        // step_goal_notreached.
                        Colour.parse(getDailyGoalStylesheet().getStyle("progress-bar-expanded-color")!!).asInt
                    } catch (ex: Throwable) {
                        ContextCompat.getColor(appContext, R.color.step_goal_notreached)
                    }
                }
            }
        }
        return dailyGoalIndexes
    }

    private fun getDailyGoalStylesheet(): Stylesheet {
        return Stylesheets.getStylesheet(".daily-goal")
    }

    /**
     * day runs from 0 for today down to -6, so negating it gives the index into lastWeekColors,
     * which is stored newest first.
     */
    private fun getDayColor(day: Int): Int {
        return stepsData.lastWeekColors[-day]
    }

    /**
     * stepsData is replaced before drawing because renderWeekBars reads the ring values from it
     * rather than from data.
     */
    private fun applyData(data: StepsGoalData) {
        stepsData = data
        // update the bar chart
        renderBarChart(data)
        // Called on every applyData, so each new result switches the display back to the 7-day
        // average.
        selectWeekChip()
        renderWeekBars()
    }

    private fun selectWeekChip() {
        if (context == null) {
            return
        }
        binding.stepsChipWeek.isChecked = true
        showWeekAverage()
    }

    private fun updateProgressBarTint() {
        // MULTIPLY tints the indeterminate spinner towards blue_pacific. The tint is skipped when
        // the bar has no indeterminate drawable or the fragment is detached.
        if (binding.stepsProgressbar.indeterminateDrawable != null && context != null) {
            binding.stepsProgressbar.indeterminateDrawable.setColorFilter(
                    ContextCompat.getColor(requireContext(),
                            R.color.blue_pacific), PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * True when any of the seven days reaches the goal. renderBarChart uses this to decide where
     * to draw the goal line.
     */
    private fun hasStepsAboveGoal(stepsGoalData: StepsGoalData): Boolean {
        val goal = stepsGoalData.goal
        for (steps in stepsGoalData.lastWeekSteps) {
            if (steps >= goal) {
                return true
            }
        }
        return false
    }

    /**
     * The translated today label may contain HTML, so it is parsed into styled text. The chart
     * axis uses only its plain toString.
     */
    private val todayLabel: Spanned?
        get() = ValueFormatter.parseHtml(translation.formatSingle(R.string.daily_steps_today))

    private fun currentLocale(): Locale? {
        return context?.let { ValueFormatter.currentLocale(it) }
    }

    /**
     * day is a non-positive offset, so -1 gives yesterday's short weekday name in the fragment's
     * locale, capitalised.
     */
    private fun weekdayShortName(day: Int): String {
        return DateTime.now().plusDays(day).withTimeAtStartOfDay().dayOfWeek().getAsShortText(currentLocale()).capitalize()
    }

    private fun isToday(day: Int): Boolean {
        return day == 0
    }

    /**
     * x is the day offset from -6 to 0, which the x-axis formatter in configureChart turns back
     * into weekday labels.
     */
    private fun buildBarEntry(day: Int): BarEntry {
        val value = stepsData.lastWeekSteps[-day]
        val x = day.toFloat()
        val y = value.toFloat()
        return BarEntry(x, y)
    }

    /**
     * Works only on views made by inflateDayView, whose tag is a ViewHolder.
     */
    private fun bindChildView(day: Int, childView: View) {
        val viewHolder = childView.tag as ViewHolder
        updateViewHolder(viewHolder, day)
        updateDayView(viewHolder, day)
        setFullWidthLayout(childView)
    }

    /**
     * Replaces the zero-width params from setupWeekdayViews with wrap-content width, full height
     * and weight 1.
     */
    private fun setFullWidthLayout(childView: View) {
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        childView.layoutParams = layoutParams
    }

    private fun renderWeekBars() {
        // Updates the detailed step goal view with the latest data.
        if (context == null) {
            return
        }

        // Read before drawing so the expanded or collapsed state can be reapplied without
        // animation at the end. That step also calls the listener again.
        val isExpanded = isDetailsVisible
        val entries: MutableList<BarEntry> = mutableListOf()
        val colors: MutableList<Int> = mutableListOf()
        var childIndex = 0
        // Uses the same order as setupWeekdayViews, so child 0 is day -6 and child 6 is today.
        // Each pass binds one ring and adds one bar and its colour.
        for (day in -stepsData.lastWeekSteps.size + 1..0) {
            val childView = binding.stepsWeekdaysLayout.getChildAt(childIndex)
            bindChildView(day, childView)
            entries.add(buildBarEntry(day))
            colors.add(getDayColor(day))
            childIndex++
        }
        // The label is empty because configureChart disables the legend.
        val barDataSet = BarDataSet(entries, "")
        barDataSet.setColors(colors)
        val data = BarData(barDataSet)
        val stylesheet = Stylesheets.getStylesheet(".daily-goal-graph-steps")
        stylesheet.getStyle("text-color")?.let {
            data.setValueTextColor(Colour.parse(it).asInt)
        }

        stylesheet.getStyle("text-size")?.let { style ->
            data.setValueTextSize(StyleableView.scaledSize(style.toFloat(), context ?: return@let))
        }

        resolveTypeface(stylesheet)?.let {
            data.setValueTypeface(it)
        }

        // Width is in x-axis units; bars sit one unit apart because x is the day offset.
        data.barWidth = 0.2f

        binding.stepsBarChart.data = data
        // Replays the grow animation on every data change.
        binding.stepsBarChart.animateXY(barChartAnimationSpeed, barChartAnimationSpeed)

        if (isExpanded) {
            expandDetails(false)
        } else {
            collapseDetails(false)
        }
    }

    /**
     * Sets the chart up once. It turns off the legend, description, borders and touch, puts day
     * labels along the bottom, and starts both y-axes at zero with the left one disabled. The
     * right axis draws no labels and carries the limit lines that renderBarChart adds.
     */
    private fun configureChart() {
        val barChart = binding.stepsBarChart
        val rightAxis = barChart.axisRight
        val leftAxis = barChart.axisLeft
        val xAxis = barChart.xAxis
        val barChartLegend = barChart.legend
        barChartLegend.setEnabled(false)

        barChart.setFitBars(true)
        barChart.setDrawMarkers(true)

        barChart.getDescription().apply {
            setEnabled(false)
        }

        barChart.setDrawBorders(false)
        barChart.setDrawGridBackground(false)

        barChart.setTouchEnabled(false)

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        val stylesheet = Stylesheets.getStylesheet(".daily-goal-graph-day")
        stylesheet.getStyle("text-size")?.let {
            val scaledSize = StyleableView.scaledSize(it.toFloat(), context ?: return@let)
            xAxis.setTextSize(scaledSize)
            // Adds bottom space equal to the scaled label size, so the larger day labels have room
            // under the bars.
            barChart.setExtraBottomOffset(scaledSize)
        }
        xAxis.setAvoidFirstLastClipping(true)
        stylesheet.getStyle("text-color")?.let {
            val color = Colour.parse(it).asInt
            xAxis.setTextColor(color)
            rightAxis.setTextColor(color)
            leftAxis.setTextColor(color)
        }

        resolveTypeface(stylesheet)?.let {
            xAxis.typeface = it
        }
        context?.let {
            // Runs after the stylesheet colour, so while the fragment is attached the day labels
            // end up gray_77. The two y-axes keep the stylesheet colour.
            xAxis.setTextColor(ContextCompat.getColor(it, R.color.gray_77))
        }

        xAxis.setDrawLabels(true)
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            val day = value.toInt()
            // Bar x values are day offsets, so 0 becomes the today label and -3 becomes the
            // weekday three days ago.
            if (isToday(day)) {
                todayLabel.toString()
            } else {
                weekdayShortName(day)
            }
        }

        leftAxis.setAxisMinimum(0f)

        rightAxis.setAxisMinimum(0f)
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawZeroLine(false)
        // Cleared here; renderBarChart sets the real maximum for each dataset.
        rightAxis.resetAxisMaximum()
        rightAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            NumberFormatter.formatWholeFloat(value)
        }

        leftAxis.setEnabled(false)
    }

    /**
     * The expanded state is read from the details view's visibility rather than kept in a separate
     * flag.
     */
    private val isDetailsVisible: Boolean
        get() = binding.stepsDetails.visibility == View.VISIBLE

    private fun toggleDetails() {
        if (isDetailsVisible) {
            collapseDetails(true)
        } else {
            expandDetails(true)
        }
    }

    /**
     * Hides the chart details and shows the ring row. With animate true, the change runs as a
     * ChangeBounds transition on the scroll container when one is found. Does nothing when the
     * fragment is detached.
     */
    fun collapseDetails(animate: Boolean) {
        if (context == null) {
            return
        }

        if (animate) {
            val root = findScrollContainer()
            val transition = ChangeBounds()
            transition.interpolator = AccelerateDecelerateInterpolator()
            transition.duration = breakdownAnimationSpeed
            if (root != null) {
                TransitionManager.beginDelayedTransition(root, transition)
            }
        }

        binding.stepsDetails.visibility = View.GONE
        binding.stepsWeekdaysLayout.visibility = View.VISIBLE
        binding.stepsGoalExpandIcon.animate().rotation(0f)

        // Notifies the listener on every collapse, including the unanimated ones triggered from
        // renderWeekBars.
        listener.onCollapse(this)
    }

    /**
     * Counterpart of collapseDetails: it shows the chart, hides the ring row and turns the icon
     * 180 degrees. When animated, it also replays the chart animation over breakdownAnimationSpeed
     * milliseconds.
     */
    fun expandDetails(animate: Boolean) {
        val scrollContainer = findScrollContainer()
        if (animate) {

            if (scrollContainer != null) {
                val transition = ChangeBounds()
                transition.interpolator = AccelerateDecelerateInterpolator()
                transition.duration = breakdownAnimationSpeed

                TransitionManager.beginDelayedTransition(scrollContainer, transition)
            }

            binding.stepsBarChart.animateXY(breakdownAnimationSpeed.toInt(), breakdownAnimationSpeed.toInt())
        }

        binding.stepsDetails.visibility = View.VISIBLE
        binding.stepsWeekdaysLayout.visibility = View.GONE
        binding.stepsGoalExpandIcon.animate().rotation(180f)

        listener.onExpand(this)
    }

    private fun setLabels() {
        val average = translation.formatSingle(R.string.average_steps_past)
        Sydalio.setText(binding.stepsAverageLabel, average)
        val sevenDays = translation.formatSingle(R.string.seven_days)
        Sydalio.setText(binding.stepsChipWeek, sevenDays)
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array; the callers pass the seven-day week.
     */
    private fun maxValue(data: IntArray): Int {
        var maxValue = Integer.MIN_VALUE
        for (num in data) {
            if (num > maxValue) {
                maxValue = num
            }
        }
        return maxValue
    }

    /**
     * Returns null only when the stylesheet has no font-variant. Unmatched variants get
     * AppTypefaces.boldFont, and so does "regular".
     */
    fun resolveTypeface(stylesheet: Stylesheet): Typeface? {
        var fontTypeface: Typeface? = null
        stylesheet.getStyle("font-variant")?.let {
            fontTypeface = when (it) {
            "regular_condensed" -> AppTypefaces.regularCondensed
            "medium" -> AppTypefaces.mediumFont
            "bold" -> AppTypefaces.condensedFont
            "regular" -> AppTypefaces.boldFont
            else -> AppTypefaces.boldFont
            }
        }

        return fontTypeface
    }

    /**
     * Sets the y-axis range and two limit lines, the goal and a zero baseline. If no day reached
     * the goal, the axis top is raised 15% above the best day and the goal line is drawn at that
     * top instead of at the goal. For example, a best day of 8000 under a goal of 10000 puts both
     * near 9200.
     */
    private fun renderBarChart(data: StepsGoalData) {
        // Needs the activity for the goal line's primary colour, so nothing is drawn when the
        // fragment is detached.
        val activity = activity ?: return

        val days = data.lastWeekSteps
        binding.stepsBarChart.getAxisRight().resetAxisMaximum()
        binding.stepsBarChart.getAxisLeft().resetAxisMaximum()
        var maximum = maxValue(days)
        var goal = data.goal
        // When some day reached the goal, the axis top is the best day itself, so the goal line
        // lies at or below it.
        if (!hasStepsAboveGoal(data)) {
            maximum = (maximum * 1.15).toInt()
            goal = maximum
        }
        val maxF = maximum.toFloat()
        binding.stepsBarChart.axisRight.setAxisMaximum(maxF)
        binding.stepsBarChart.axisLeft.setAxisMaximum(maxF)
        // compute the set goal line
        val stepGoal = goal.toFloat()
        val goalLimitLine = LimitLine(stepGoal, "")
        // baseline at zero
        val zeroLimitLine = LimitLine(0f, "")
        goalLimitLine.setLineColor(ViewUtils.getPrimaryColor(activity))
        val graphStylesheet = Stylesheets.getStylesheet(".daily-goal-graph-steps")
        graphStylesheet.getStyle("text-color")?.let {
            zeroLimitLine.setLineColor(Colour.parse(it).asInt)
        }

        val lineWidthPx = resources.getDimension(R.dimen.divider_height)
        // LimitLine takes its width in dp, so the pixel dimension is divided by the screen
        // density.
        val lineWidthDp = lineWidthPx / resources.displayMetrics.density
        goalLimitLine.setLineWidth(lineWidthDp)
        zeroLimitLine.setLineWidth(lineWidthDp)
        // Old lines are removed first so that repeated renders do not stack goal lines.
        binding.stepsBarChart.getAxisRight().removeAllLimitLines()
        binding.stepsBarChart.getAxisRight().addLimitLine(goalLimitLine)
        binding.stepsBarChart.getAxisRight().addLimitLine(zeroLimitLine)
    }

    /**
     * Fills one ring with the day's share of the goal, clamped to 0..1; for example, 4500 steps of
     * a 10000 goal gives 0.45. For today it also writes the steps-of-goal header.
     */
    private fun updateViewHolder(viewHolder: ViewHolder, day: Int) {
        val progressPercent = stepsData.lastWeekSteps[-day]
        val goal = stepsData.goal.toFloat()
        val percent = Math.max(0f, Math.min(1f, progressPercent / goal))

        if (isToday(day)) {
            Sydalio.setText(binding.fragmentStepswidgetSteps, ValueFormatter.parseHtml(translation.formatWithUnit(R.string.daily_steps_title_unformatted,
                    NumberFormatter.formatWholeInt(progressPercent),
                    NumberFormatter.formatWholeInt(goal.toInt()))))
        }

        viewHolder.progressView.setProgress(percent)

        // There are three states. Nothing walked shows only the empty background ring, partial
        // progress shows the ring over its background, and a reached goal replaces both with the
        // done mark.
        when {
            // Uses an approximate comparison because percent comes from float division.
            isNearlyEqual(percent, 0f) -> {
                viewHolder.progressView.visibility = View.INVISIBLE
                viewHolder.progressBackground.visibility = View.VISIBLE
                viewHolder.doneMark.visibility = View.INVISIBLE
            }
            percent < 1f -> {
                viewHolder.progressView.visibility = View.VISIBLE
                viewHolder.progressBackground.visibility = View.VISIBLE
                viewHolder.doneMark.visibility = View.INVISIBLE
            }
            else -> {
                viewHolder.progressView.visibility = View.INVISIBLE
                viewHolder.progressBackground.visibility = View.INVISIBLE
                viewHolder.doneMark.visibility = View.VISIBLE
            }
        }
    }

    private fun isNearlyEqual(f1:Float, f2:Float):Boolean {
        return Math.abs(f1-f2) < 0.00001f
    }

    private fun updateDayView(viewHolder: ViewHolder, day: Int) {
        if (isToday(day)) {
            bindTodayView(viewHolder)
        } else {
            bindWeekDayView(day, viewHolder)
        }

        // The done mark takes the day's bar colour, so the ring and the bar match.
        viewHolder.doneMark.setColorFilter(getDayColor(day), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Styles the label from the day stylesheet and shows the short weekday name. bindTodayView
     * does the same with the today label.
     */
    private fun bindWeekDayView(day: Int, viewHolder: ViewHolder) {
        val stylesheet = Stylesheets.getStylesheet(".daily-goal-graph-day")
        StyleableTextView.applyStylesheet(viewHolder.weekdayText, stylesheet)
        viewHolder.weekdayText.alpha = 1.0f
        Sydalio.setText(viewHolder.weekdayText, weekdayShortName(day))
    }

    private fun bindTodayView(viewHolder: ViewHolder) {
        val stylesheet = Stylesheets.getStylesheet(".daily-goal-graph-day")
        StyleableTextView.applyStylesheet(viewHolder.weekdayText, stylesheet)
        viewHolder.weekdayText.alpha = 1.0f
        Sydalio.setText(viewHolder.weekdayText, todayLabel)
    }

    /**
     * Inflated without a parent; setupWeekdayViews supplies the layout params when it adds the
     * view.
     */
    private fun inflateDayView(): View {
        val childView = View.inflate(context, R.layout.home_steps_daycircle, null)
        childView.tag = ViewHolder(childView)
        return childView
    }

    /**
     * Success and cached-on-error both store the list and run updateSteps if the profile is
     * already known; otherwise observeProfile runs it later. A plain error only logs, so the
     * placeholder or the earlier data stays on screen.
     */
    private inner class ReadStepsCallback : ReadEntity.ReadCallback<List<Transaction>> {
        override fun onSuccess(activities: List<Transaction>) {
            this@StepsGoalFragment.activities = activities
            currentProfile?.let { updateSteps(it, activities) }
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<Transaction>) {
            this@StepsGoalFragment.activities = cachedVersion
            currentProfile?.let { updateSteps(it, cachedVersion) }
        }

        override fun onError(throwable: Throwable) {
            ChangersLogger.logException(StepsGoalFragment::class.java.simpleName, throwable)
        }
    }

    private fun loadTransactions() {
        val today = LocalDate.now()
        // Converting a LocalDate to the start of a day and printing only "yyyy-MM-dd" keeps the
        // same calendar date. The range runs from the earlier of 14 days ago and the start of the
        // year to tomorrow and is limited to walking activity transactions.
        val startDate = firstDayToLoad(today).toDateTimeAtStartOfDay(ServerConfig.serverTimezone).toString("yyyy-MM-dd")
        // The end date is tomorrow, one day past the last day that updateSteps sums.
        val endDate = today.plusDays(1).toDateTimeAtStartOfDay(ServerConfig.serverTimezone).toString("yyyy-MM-dd")

        // Each load creates a new IO scope as executor and passes the fragment's lifecycleScope as
        // the main-thread scope. Results come back through readCallback.
        val entity = ReadTransactions(
            callback = readCallback,
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = lifecycleScope,
            repo = getActivityRepository(),
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
            fromDate = startDate,
            toDate = endDate,
            mobilityFilter = listOf(TransactionType.ACTIVITY_WALKING.code),
            customCategoryFilter = emptyList(),
            vouchers = false,
            lots = false,
            isPreLoad = true
        )
        entity.perform()
    }

    /**
     * Can run repeatedly, once for each input arrival. The synchronized block below makes
     * concurrent runs take turns over dailySteps.
     */
    fun updateSteps(profile: Profile, activities: List<Transaction>) {
        // Without cached data there is nothing to show yet, so the spinner replaces the rings
        // until showChartLayout runs.
        if (!hasCachedData()) {
            showProgressPlaceholder()
        }

        // Runs off the main thread. Index n of dailySteps holds the total for n days ago; this
        // loop runs from the day given by firstDayToLoad up to today.
        GlobalScope.launch(Dispatchers.IO) { synchronized(dailySteps) {
            val today = LocalDate.now()
            var currentDay = firstDayToLoad(today)
            while (!currentDay.isAfter(today)) {
                val walkingActivitySteps = ValueFormatter.sumWalkingStepsOnDay(currentDay, activities)
                val pedometerSteps = ValueFormatter.sumStepsOnDay(currentDay, activities)
                // With today as 10 March, 8 March gives offset 2. Offsets of 365 or more, which
                // happen on 31 December of a leap year, are dropped by the guard below.
                val dayOffset = Days.daysBetween(currentDay, today).days
                if (dayOffset >= 0 && dayOffset < dailySteps.size) {
                    // Each day's total is pedometer steps plus walking-activity steps.
                    dailySteps[dayOffset] = pedometerSteps + walkingActivitySteps
                }
                currentDay = currentDay.plusDays(1)
            }

            val sevenDaysSteps = copyPrefix(dailySteps, 7)

            val joinedAt = profile.user.createdAt

            // createdAt is read as UTC, and a join less than a day ago still counts as one day.
            val joinDate = DateTime(joinedAt, DateTimeZone.UTC)
            val daysJoined = Days.daysBetween(joinDate, DateTime.now()).days
            val daysSinceJoining = Math.max(daysJoined, 1)

            val colors = computeBarColors(copyPrefix(dailySteps, 7),
                    copyPrefix(dailySteps, 14))

            // Averages cover no more days than the account has existed. Three days after joining,
            // the week average divides by 3, so [6000, 3000, 0] gives 3000 instead of about 1286.
            val sevenDaysAverage = averageOf(copyPrefix(dailySteps, Math.min(7, daysSinceJoining)))
            val monthAverage = averageOf(copyPrefix(dailySteps, Math.min(daysInMonthSoFar(), daysSinceJoining)))
            val yearAverage = averageOf(copyPrefix(dailySteps, Math.min(daysInYearSoFar(), daysSinceJoining)))

            val goal = PreferencesService(appContext).streakDays

            val newSteps = StepsGoalData(sevenDaysSteps,
                    colors,
                    sevenDaysAverage,
                    monthAverage,
                    yearAverage,
                    goal)

            ChangersLogger.logMessage("StepsGoalView", newSteps.toString())

            // A separate list of 14 daily totals, today first, which is handed to applySteps.
            val activitySteps = computeDailySteps(activities)

            val cachedData = cachedData
            // needsRefresh is true when there is no cache, when the goal changed, or when the
            // cached week totals differ from activitySteps. Otherwise the view is left as it is.
            val needsRefresh = cachedData == null || (
                            cachedData.goal != newSteps.goal ||
                            !Arrays.equals(cachedData.lastWeekSteps, activitySteps))

            if (!needsRefresh) {
                ChangersLogger.logMessage("StepsGoalView", "No need to refresh view")
                return@launch
            } else {
                this@StepsGoalFragment.cachedData = newSteps
            }

            // Published to SessionManager.listener so that later fragment instances start from
            // this result.
            SessionManager.listener = this@StepsGoalFragment.cachedData
            ChangersLogger.logMessage("StepsGoalView", "Will refresh view")
            // Make sure we're still added when we update
            lifecycleScope.launchWhenResumed {
                // Swaps the spinner for the rings before applySteps redraws them.
                showChartLayout()
                applySteps(activitySteps)
            }
        } }
    }

    /**
     * Uses the same per-day sum as the updateSteps loop, but computes 14 days fresh with index 0
     * as today and logs each day.
     */
    private fun computeDailySteps(activities: List<Transaction>): IntArray {
        val computed = IntArray(14)
        for (day in 0..13) {
            val date = LocalDate.now().minusDays(day)
            val walking = ValueFormatter.sumWalkingStepsOnDay(date, activities)
            val steps = ValueFormatter.sumStepsOnDay(date, activities)
            computed[day] = steps + walking
            ChangersLogger.logMessage("StepsGoalView", "STEPS[" + date.toString("yyyy-MM-dd") + "]: PEDOMETER " + steps + " + OTHER: " + walking + " = " + computed[day])
        }

        return computed
    }

    /**
     * Reverses showProgressPlaceholder. The spinner is made INVISIBLE, so its layout keeps its
     * space.
     */
    private fun showChartLayout() {
        if (context == null) {
            return
        }

        binding.stepsWeekdaysLayout.visibility = View.VISIBLE
        binding.fragmentStepswidgetSteps.visibility = View.VISIBLE
        binding.stepsProgressbarLayout.visibility = View.INVISIBLE
    }

    private fun showProgressPlaceholder() {
        if (context == null) {
            return
        }

        binding.stepsWeekdaysLayout.visibility = View.INVISIBLE
        binding.fragmentStepswidgetSteps.visibility = View.INVISIBLE
        binding.stepsProgressbarLayout.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Milliseconds for the expand and collapse transitions and for the chart replay on expand.
         */
        private const val breakdownAnimationSpeed: Long = 1000
        /**
         * Milliseconds for the bar animation after each renderWeekBars.
         */
        private const val barChartAnimationSpeed = 400
    }
}
