/*
 * Shows a community member's profile: a header with name, avatar, background picture, bio, teams
 * and trees, then that member's CO2 balance and travel statistics for one year. onCreate builds a
 * CommunityProfilePresenter from the serialized Competitor argument and the optional preview data,
 * and the fragment's onStart and onStop are passed on to it. The presenter then drives the screen
 * through the CommunityProfileView callbacks. onCreateView binds the header views into lateinit
 * fields and sets placeholder texts before any callback can arrive. Most callbacks run through
 * presentSafely, so they do nothing once the fragment is detached. showYearStatistics pads the
 * activity summary with zero entries, then fills the balance, savings, emissions and distance
 * texts, the stacked bar chart and the per-activity rows.
 */
package com.zenrania.changers.view.community

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.Summary
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.statistics.YearStatistics
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.profile.ProfileActivity
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.changers.view.stats.StatsLayoutBuilder
import com.zenrania.commonclient.base.TranslatedView
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.github.mikephil.charting.charts.BarChart

class AboutUserFragment : TranslatedView(), CommunityProfilePresenter.CommunityProfileView {

    /**
     * The first chart render of a fragment instance animates; showBarChart clears this flag after
     * every render, so later updates redraw without animation.
     */
    private var animateBarChart = true
    /**
     * Assigned in onCreate; onStart and onStop call into it, so it must exist before the fragment
     * starts.
     */
    private lateinit var presenter: CommunityProfilePresenter

    /**
     * These header views are assigned in bindViews from onCreateView; a callback that touches one
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var backgroundPicture: ImageView
    private lateinit var userAvatar: AvatarView
    private lateinit var progressBar: View
    private lateinit var userName: TextView
    private lateinit var userTeamNames: TextView
    private lateinit var teamPictures: LinearLayout
    private lateinit var about: TextView
    private lateinit var youCanChange: TextView
    private lateinit var giveKudos: ConstraintLayout

    /**
     * The tree text, its label and its picture are always shown or hidden together, by
     * showTreeSection and showNoTrees.
     */
    private lateinit var treesLabel: TextView
    private lateinit var trees: TextView
    private lateinit var treesPicture: ImageView

    /**
     * Formats the distance in the app-wide unit App.distanceUnit and puts it into the total_s
     * template.
     */
    private fun setDistance(distance: Distance) = presentSafely {
        val label = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_distance)
        Sydalio.setText(label, translation.formatWithUnit(
                R.string.total_s,
                ValueFormatter.instance.formatDistance(translation, distance, App.distanceUnit)))
    }

    private fun setDistanceLabel(label: String) = presentSafely {
        val view = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_distance_label)
        Sydalio.setText(view, label)
    }

    // Runs the block only while the fragment is attached.
    private fun presentSafely(function: () -> Unit) {
        // requireView inside a block can still throw if the fragment is added but has no view yet
        // or no longer has one.
        if (isAdded) {
            function()
        }
    }

    /**
     * Reduces the chart to bare bars: no legend, description, grid, axis lines, labels or touch,
     * and zero offsets so the bars fill the view. Both axes start at 0, so stacks grow from the
     * bottom. It returns quietly when there is no view, and it runs again on every
     * showYearStatistics call.
     */
    private fun setupBarChart() = presentSafely {
        val barChart = view?.findViewById<BarChart>(R.id.page_fragmentstatistics_barChart) ?: return@presentSafely

        val rightAxis = barChart.axisRight
        val leftAxis = barChart.axisLeft
        val xAxis = barChart.xAxis

        barChart.setDrawValueAboveBar(true)

        val legend = barChart.legend
        legend.setEnabled(false)
        barChart.setDrawMarkers(false)

        val description = barChart.description
        description.setEnabled(false)
        barChart.setDrawBorders(false)
        barChart.setDrawGridBackground(false)
        barChart.setTouchEnabled(false)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(false)
        xAxis.setValueFormatter(null)

        leftAxis.setAxisMinimum(0.0f)
        rightAxis.setAxisMinimum(0f)
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.resetAxisMaximum()
        rightAxis.setEnabled(false)
        leftAxis.setEnabled(false)

        barChart.setViewPortOffsets(0.0f, 0.0f, 0.0f, 0.0f)
        barChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f)
    }

    /**
     * Builds two stacked bars. The savings stack sits at x=0 and the emissions stack at x=1.
     */
    private fun showBarChart(statistics: YearStatistics) = presentSafely {
        val values = statistics.summary ?: emptyList()
        val aggregatedTransactions = TransactionType.aggregatedTypes()

        // Keeps only aggregated transaction types that have a non-null id. If two summaries share
        // a type, toMap keeps the later one.
        val transactionTypeToSummary: Map<TransactionType, Summary> = values
                .filter { aggregatedTransactions.contains(it.transactionTypeId) }
                .mapNotNull { summary -> summary.transactionTypeId?.let { it to summary } }.toMap()

        // Each type that is missing or has no weight adds a 0 segment. For example, walking 2.5 kg
        // avoided with no cycling entry gives a first stack that starts 2.5, 0.
        val savings = com.github.mikephil.charting.data.BarEntry(0f, floatArrayOf(
                transactionTypeToSummary[TransactionType.ACTIVITY_WALKING]?.co2Avoided?.kg?.toFloat() ?: 0f,
                transactionTypeToSummary[TransactionType.ACTIVITY_CYCLING]?.co2Avoided?.kg?.toFloat() ?: 0f,
                transactionTypeToSummary[TransactionType.ACTIVITY_PUBLIC_TRANSPORT]?.co2Avoided?.kg?.toFloat() ?: 0f,
                transactionTypeToSummary[TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT]?.co2Avoided?.kg?.toFloat() ?: 0f
        ))

        // The emissions stack has two segments, car then airplane, in that order to match the two
        // emissions colours below.
        val emissions = com.github.mikephil.charting.data.BarEntry(1f, floatArrayOf(
                transactionTypeToSummary[TransactionType.ACTIVITY_CAR]?.co2Emissions?.kg?.toFloat() ?: 0f,
                transactionTypeToSummary[TransactionType.ACTIVITY_AIRPLANE]?.co2Emissions?.kg?.toFloat() ?: 0f
        ))

        // The dataset label is empty because the legend is turned off in setupBarChart.
        val data = com.github.mikephil.charting.data.BarData(com.github.mikephil.charting.data.BarDataSet(listOf(savings, emissions), "")
                .apply {
                    // One colour per stack segment: four savings segments, then two emissions segments.
                    setColors(arrayOf(
                            CategoryResources.instance.savingsColor,
                            CategoryResources.instance.savingsColor,
                            CategoryResources.instance.savingsColor,
                            CategoryResources.instance.savingsColor,
                            CategoryResources.instance.emissionsColor,
                            CategoryResources.instance.emissionsColor).toList())
                    setDrawValues(false)
                })

        val barChart = requireView().findViewById<BarChart>(R.id.page_fragmentstatistics_barChart)
        barChart.data = data
        // invalidate forces a redraw with the newly assigned data.
        barChart.invalidate()

        // The 150 ms vertical animation runs only while animateBarChart is still true.
        if (animateBarChart) {
            barChart.animateY(150)
        }
        animateBarChart = false
    }

    /**
     * Empty means a total distance of exactly 0.0 metres. At 0 m the empty view shows and the
     * chart becomes INVISIBLE, which keeps its layout space. At 1200 m the empty view is GONE and
     * the chart is visible.
     */
    private fun updateEmptyState(statistics: YearStatistics) = presentSafely {
        val distanceInMeters = statistics.totalDistance.toMeters()
        val isEmpty = distanceInMeters == 0.0
        requireView().findViewById<View>(R.id.page_fragmentstatistics_emptyView).visibility = if (isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<ViewGroup>(R.id.page_fragmentstatistics_barChart).visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE

        // The empty-view text is set on every call, whether or not the empty view is visible.
        val view = requireView().findViewById<View>(R.id.page_fragmentstatistics_emptyView)
                .findViewById<AppCompatTextView>(R.id.stats_emptyview_text)
        Sydalio.setText(view, translation.formatSingle(R.string.go_out_for_a_walk))
    }

    /**
     * Opens ProfileActivity from the host activity; nothing happens if lifecycleActivity is null.
     */
    private fun setupYouCanChangeClick() {
        youCanChange.setOnClickListener {
            lifecycleActivity?.run { startActivity(ProfileActivity.createIntent(this)) }
        }
    }

    override fun clearUserName() {
        Sydalio.setText(userName, translation.formatSingle(R.string.leaderboard_invisible_name))
    }

    /**
     * Passes the member to CommunityActivity under "list_participant" and sets "isFromChallenge"
     * to true.
     */
    override fun showShareContent(user: CommunityMember) {
        val intent = Intent(requireContext(), CommunityActivity::class.java)
        intent.putExtra("list_participant", user)
        intent.putExtra("isFromChallenge", true)
        startActivity(intent)
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * Hides the whole tree section; showTreeSection reverses it.
     */
    override fun showNoTrees() {
        trees.visibility = View.GONE
        treesLabel.visibility = View.GONE
        treesPicture.visibility = View.GONE
    }

    /**
     * userTeamNames is bound to the same aboutUserFragment_userTeams id, so the lookup below
     * reaches that same view.
     */
    override fun hideTeamList() = presentSafely {
        userTeamNames.visibility = View.GONE
        teamPictures.visibility = View.GONE
        view?.findViewById<StyleableTextView>(R.id.aboutUserFragment_userTeams)?.visibility = View.GONE
    }

    /**
     * Shows the giveKudos container; clicking it asks the presenter for the share dialog, as wired
     * in onViewCreated.
     */
    override fun showVerifiedBadge() {
        giveKudos.visibility = View.VISIBLE
    }

    /**
     * Only hides the private-data notice, the same view that hideSummary shows.
     */
    override fun showLoading() = presentSafely {
        view?.findViewById<StyleableTextView>(R.id.aboutUserFragment_privateDataNotice)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Loads the image at the url into the background picture with Coil, asynchronously and scaled
     * to FILL. The image appears when the request completes.
     */
    override fun showDescription(url: String) = presentSafely {
        val imageView = backgroundPicture
        val imageLoader = coil.Coil.imageLoader(imageView.context)
        val request = coil.request.ImageRequest.Builder(imageView.context).data(url).target(imageView)
                .scale(coil.size.Scale.FILL)
                .build()
        imageLoader.enqueue(request)
    }

    /**
     * The count text is the formatted whole number followed by the plural form chosen for count.
     * For example, 12 gives "12" and the plural_trees form for 12.
     */
    override fun showTreesPlanted(username: String, count: Int, imageResId: Int) = presentSafely {
        Sydalio.setText(trees, translation.formatWithUnit(R.string.s_s,
                NumberFormatter.formatWholeInt(count),
                translation.formatPair(R.plurals.plural_trees, count)))
        Sydalio.setText(treesLabel, translation.formatWithUnit(R.string.user_s_forest, username))

        val imageView = treesPicture
        val imageLoader = coil.Coil.imageLoader(imageView.context)
        // The picture comes from a drawable resource id and is loaded through Coil like the
        // background.
        val request = coil.request.ImageRequest.Builder(imageView.context).data(imageResId).target(imageView).build()
        imageLoader.enqueue(request)
    }

    /**
     * The name is also the avatar's fallback text, shown when no avatar image is set.
     */
    override fun setName(name: String) = presentSafely {
        Sydalio.setText(userName, name)
        userAvatar.setFallbackText(name)
    }

    /**
     * Puts the private-information message into the notice and makes it visible.
     */
    override fun hideSummary() = presentSafely {
        view?.findViewById<StyleableTextView>(R.id.aboutUserFragment_privateDataNotice)?.apply {
            Sydalio.setText(this, translation.formatSingle(R.string.about_info_is_private))
            visibility = View.VISIBLE
        }
    }

    override fun showImageError() = presentSafely {
        userAvatar.clearImage()
    }

    /**
     * Shows the team names text but keeps the team pictures row hidden.
     */
    override fun showTeamList() {
        userTeamNames.visibility = View.VISIBLE
        teamPictures.visibility = View.GONE
        view?.findViewById<StyleableTextView>(R.id.aboutUserFragment_userTeams)?.visibility = View.VISIBLE
    }

    override fun setAvatar(uri: Uri) = presentSafely {
        userAvatar.setImageUri(uri)
    }

    override fun showOwnProfileActions() = presentSafely {
        youCanChange.visibility = View.VISIBLE
    }

    /**
     * showDetails, showStatsPlaceholder and hideVerifiedBadge all toggle the same bottom view;
     * only this one shows it.
     */
    override fun showDetails() = presentSafely {
        view?.findViewById<View>(R.id.fragment_aboutuser_bottomView)?.visibility = View.VISIBLE
    }

    override fun showStatsPlaceholder() = presentSafely {
        view?.findViewById<View>(R.id.fragment_aboutuser_bottomView)?.visibility = View.GONE
    }

    override fun hideVerifiedBadge() = presentSafely {
        view?.findViewById<View>(R.id.fragment_aboutuser_bottomView)?.visibility = View.GONE
    }

    override fun showDescriptionSection() = presentSafely {
        about.visibility = View.VISIBLE
    }

    override fun showTreeSection() {
        trees.visibility = View.VISIBLE
        treesLabel.visibility = View.VISIBLE
        treesPicture.visibility = View.VISIBLE
    }

    /**
     * The text goes into the bio view; this.about is needed because the parameter shadows the
     * field.
     */
    override fun setLocation(about: String) = presentSafely {
        Sydalio.setText(this.about, about)
    }

    override fun hideLocation() = presentSafely {
        about.visibility = View.GONE
    }

    override fun setTeamsText(teams: String) = presentSafely {
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.aboutUserFragment_userTeams), teams)
    }

    override fun showOtherProfileActions() = presentSafely {
        youCanChange.visibility = View.GONE
    }

    override fun showYearStatistics(
            userStatistics: UserStatistics,
            thisYearStats: YearStatistics,
            userTeams: List<UserTeam>) = presentSafely {
        // Returns early without a context, because the formatters and resource lookups below need
        // one.
        if (context == null) return@presentSafely

        setupBarChart()

        val netCo2 = thisYearStats.netCo2

        val co2Savings = thisYearStats.co2Avoided ?: Weight(0.0)
        val co2Emissions = thisYearStats.co2Emissions ?: Weight(0.0)
        val distance = thisYearStats.totalDistance

        // No data means exactly zero kilometres; updateEmptyState makes the same test in metres.
        val noData = distance.kilometers == 0.toDouble()

        // Appends a zero summary for each sorted activity type that the year lacks, so
        // StatsLayoutBuilder gets a row per activity. Existing entries keep their order and
        // missing ones go at the end. For example, a summary with only cycling becomes cycling
        // followed by zero entries for the other types.
        val allActivitiesList = (thisYearStats.summary ?: emptyList<Summary>()).toMutableList().apply {
            for (type: TransactionType in TransactionType.getSortedActivities()) {
                if (find { it.transactionTypeId == type } == null) {
                    add(Summary(
                            transactionTypeId = type,
                            co2Emissions = Weight(0.0),
                            co2Avoided = Weight(0.0),
                            quantity = 0.0,
                            count = 0
                    ))
                }
            }
        }

        // Zero net CO2 counts as savings. At -3.2 kg the emissions label shows 3.2 kg in the
        // emissions colour; with no data the primary text colour wins over both.
        val isNetSavings = netCo2.kg >= 0
        // A null first name becomes an empty string in the label.
        setCo2BalanceLabel(translation.formatWithUnit(R.string.user_s_co2_balance_s,
                userStatistics.firstname ?: "",
                thisYearStats.year.toString()))
        setCo2Balance(
                if (isNetSavings) R.string.s_co2_savings else R.string.s_co2_emissions,
                Weight(Math.abs(netCo2.kg)),
                when {
                    noData -> ViewUtils.getTextPrimaryColor()
                    isNetSavings -> CategoryResources.instance.savingsColor
                    else -> CategoryResources.instance.emissionsColor
                },
                noData)

        setCo2Savings(co2Savings)
        setCo2Emissions(co2Emissions)

        setDistanceLabel(translation.formatWithUnit(R.string.how_s_travels_s,
                userStatistics.firstname ?: "",
                thisYearStats.year.toString()))
        setDistance(distance)
        // The chart and the distance rows get a copy that carries the padded summary; the bar
        // chart still uses only aggregated types.
        renderYearStatistics(thisYearStats.copy(summary = allActivitiesList))
    }

    /**
     * With no activity, label and weight are ignored and the no_activity_yet text is shown in the
     * regular font. Otherwise the label template gets the formatted weight in the medium font. The
     * colour is applied in both cases.
     */
    private fun setCo2Balance(
            @StringRes label: Int,
            weight: Weight,
            @ColorInt color: Int,
            isNoActivity: Boolean) {
        presentSafely {
            if (isNoActivity) {
                Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance), translation.formatSingle(R.string.no_activity_yet))
                requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance).apply {
                    typeface = AppTypefaces.instance.regularFont
                }
            } else {
                Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance), translation.formatWithUnit(
                        label,
                        ValueFormatter.instance.formatWeight(translation, weight, App.weightUnit)))
                requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance).apply {
                    typeface = AppTypefaces.instance.mediumFont
                }
            }

            requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance).setTextColor(color)
        }
    }

    private fun setCo2BalanceLabel(text: String) {
        presentSafely {
            val view = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Balance_label)
            Sydalio.setText(view, text)
        }
    }

    /**
     * Sets the emissions caption and the weight formatted in App.weightUnit.
     */
    private fun setCo2Emissions(weight: Weight) = presentSafely {
        val label = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2EmissionsLabel)
        Sydalio.setText(label, translation.formatSingle(R.string.prompt_manualEntrySaved_emissions))
        val view = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Emissions)
        Sydalio.setText(view, ValueFormatter.instance.formatWeight(translation, weight, App.weightUnit))
    }

    /**
     * Same as setCo2Emissions, but for the savings caption and value.
     */
    private fun setCo2Savings(weight: Weight) = presentSafely {
        val label = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2SavingsLabel)
        Sydalio.setText(label, translation.formatSingle(R.string.prompt_manualEntrySaved_savings))
        val view = requireView().findViewById<StyleableTextView>(R.id.page_fragmentstatistics_co2Savings)
        Sydalio.setText(view, ValueFormatter.instance.formatWeight(translation, weight, App.weightUnit))
    }

    private fun bindViews(view: View) {
        userName = view.findViewById(R.id.aboutUserFragment_userName)
        // Placeholder name until the presenter calls setName; applyText sets the same text again.
        Sydalio.setText(userName, translation.formatSingle(R.string.app_name))

        backgroundPicture = view.findViewById(R.id.aboutUserFragment_backgroundImage)
        userAvatar = view.findViewById(R.id.aboutUserFragment_userPicture)
        progressBar = view.findViewById(R.id.fragment_aboutuser_progressBar)
        userTeamNames = view.findViewById(R.id.aboutUserFragment_userTeams)
        teamPictures = view.findViewById(R.id.aboutUserFragment_teamPictures)
        treesLabel = view.findViewById(R.id.aboutUserFragment_treesLabel)
        trees = view.findViewById(R.id.aboutUserFragment_trees)
        treesPicture = view.findViewById(R.id.aboutUserFragment_treesPicture)
        about = view.findViewById(R.id.aboutUserFragment_userBio)
        youCanChange = view.findViewById(R.id.aboutUserFragment_youCanChange)
        giveKudos = view.findViewById(R.id.aboutUserFragment_giveKudos)
    }

    /**
     * Order: empty state first, then the chart, then the per-activity distance rows that
     * StatsLayoutBuilder adds to distancesLayout.
     */
    private fun renderYearStatistics(statistics: YearStatistics) {
        presentSafely {
            updateEmptyState(statistics)
            showBarChart(statistics)

            val layout = requireView().findViewById<LinearLayout>(R.id.page_fragmentstatistics_distancesLayout)
            val distanceLabels = StatsLayoutBuilder(statistics, translation)
            distanceLabels.populate(layout)
        }
    }

    /**
     * Returns null unless is_preview is true. The background is parsed only when its key exists,
     * and a missing about text becomes "".
     */
    private fun readPreview(args: Bundle): Preview? {
        return if (args.getBoolean(KEY_PREVIEW, false)) {
            val backgroundImage = if (args.containsKey(KEY_BACKGROUND))
                Uri.parse(args.getString(KEY_BACKGROUND)) else null
            val aboutText = args.getString(KEY_ABOUT_TEXT) ?: ""
            Preview(backgroundImage, aboutText)
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user argument must be a Competitor; a missing or different value makes this cast
        // throw.
        val user = requireArguments().getSerializable(KEY_USER) as Competitor
        val args = requireArguments()
        val preview = readPreview(args)
        // preview is null for instances made with newInstance.
        presenter = CommunityProfilePresenter(this,
                translation = translation,
                user = user,
                share = preview)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // attachToRoot is false; the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.fragment_aboutuser, container, false)
        bindViews(root)
        // applyText uses the bound fields, so it must run after bindViews.
        applyText()
        setupYouCanChangeClick()
        return root
    }

    override fun onStart() {
        super.onStart()
        // The presenter's onStart and onStop are called after the fragment's own.
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    private fun applyText() {
        Sydalio.setText(youCanChange, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.about_info_you_can_change)))
        val string = translation.formatSingle(R.string.app_name)
        Sydalio.setText(userName, string)
        userAvatar.setFallbackText(string)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The giveKudos field was already bound in onCreateView, which runs before this.
        giveKudos.setOnClickListener { onGiveKudosClicked() }
    }

    private fun onGiveKudosClicked() {
        presenter.showShareDialog()
    }

    companion object {
        /**
         * Argument keys shared by the factory methods and by onCreate and readPreview.
         */
        private const val KEY_USER = "user"
        private const val KEY_PREVIEW = "is_preview"
        private const val KEY_ABOUT_TEXT = "about"
        private const val KEY_BACKGROUND = "background"

        /**
         * Stores is_preview as false, so readPreview returns null.
         */
        fun newInstance(competitor: Competitor) = AboutUserFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_USER, competitor)
                putBoolean(KEY_PREVIEW, false)
            }
        }

        /**
         * The background is stored only when present; without that key readPreview gives a null
         * background.
         */
        fun newPreviewInstance(competitor: Competitor, preview: Preview) =
                AboutUserFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(KEY_USER, competitor)
                        putBoolean(KEY_PREVIEW, true)
                        if (preview.backgroundImage != null) {
                            putString(KEY_BACKGROUND, preview.backgroundImage.toString())
                        }
                        putString(KEY_ABOUT_TEXT, preview.about)
                    }
                }

        /**
         * Preview values passed to the presenter as its share data.
         */
        data class Preview(
                val backgroundImage: Uri?,
                val about: String
        )
    }
}
