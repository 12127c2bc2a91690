/*
 * Shows a charity's donation or tree-planting progress as an animated counter, a follow-up line
 * and a ten-block bar. Each profile emission from the activity-scoped view model cancels the
 * previous read scope, then starts a forced-refresh ReadCharity on a new IO scope. Its callback
 * passes the Charity to updateProgress, which draws all three parts. Every value getter picks the
 * tree-planting or donation branch through hasTreePlantingProjectId. Subclasses supply the icon
 * and the Spanned texts, and readScope is the state shared by the observer and onDestroyView.
 */
package com.zenrania.changers.view.home

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.base.TransitionFragment
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.statistics.ReadCharity
import com.zenrania.changers.injection.home.TreePlantingFragment
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.stylesheet.Stylesheets
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Base fragment for displaying donation project progress.
 */
abstract class DonationProgressFragment : TransitionFragment() {

    protected companion object

    /**
     * Receives taps on infoIcon; it is wired through the listener field in setupInfoClick.
     */
    interface DonationInfoListener {
        fun onInfoClicked()
    }

    // region Fields

    protected lateinit var loadingView: View
    protected lateinit var donationTextView: TextView
    protected lateinit var toNextUnitTextView: TextView
    protected lateinit var progressLayout: LinearLayout
    protected lateinit var donationTypeIcon: ImageView
    protected lateinit var infoIcon: View

    /**
     * When null, taps on the info icon do nothing.
     */
    var listener: DonationInfoListener? = null

    /**
     * Scoped to the activity, so this fragment observes the same profile LiveData as the
     * activity's other fragments.
     */
    private val profileViewModel: ProfileViewModel by activityViewModels()

    /**
     * Set back to false on every exit from updateProgress and in onError; no shown code sets it to
     * true.
     */
    private val loadingFlag = AtomicBoolean(false)

    /**
     * Holds the IO scope of the latest charity read, so a newer profile emission or onDestroyView
     * can cancel it.
     */
    private var readScope: CoroutineScope? = null

    // endregion Fields

    // region Lifecycle

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.home_donation_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the later calls read the lateinit views it assigns.
        bindViews(view)
        applyDonationIcon()
        setupInfoClick()
        observeProfile()
        // Stays visible until updateProgress gets a non-null Charity; after onError it is never
        // hidden.
        loadingView.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Cancels any read still running, so its scope does not outlive the views it would update.
        readScope?.cancel()
        readScope = null
        super.onDestroyView()
    }

    // endregion Lifecycle

    // region Abstract Methods

    @DrawableRes
    abstract fun getIconRes(): Int

    /**
     * Called on every animation frame with the animated value as companyDonation and the goal as
     * maxDonation.
     */
    abstract fun formatProgressText(
        companyDonation: Float,
        maxDonation: Float,
        donationCurrency: String?
    ): Spanned

    abstract fun getToNextDonationText(entity: Charity): Spanned

    abstract fun getToNextUnitText(): Spanned

    // endregion Abstract Methods

    // region Open Methods

    /**
     * Calculates how many of the 10 progress steps should be filled.
     */
    protected open fun calculateFilledSteps(entity: Charity): Int {
        val totalValue = getTotalValue(entity)
        val progress = getProgressValue(entity)
        // Fills the share of cost already covered, on a 0–10 scale. With costPerUnit 10 and
        // unitsLeft 3, 10*(10-3)/10 gives 7 steps. A zero cost returns 0 instead of dividing by
        // zero.
        return if (totalValue != 0.0) {
            (10 * (totalValue - progress) / totalValue).toInt()
        } else 0
    }

    // endregion Open Methods

    // region Private Methods

    private fun bindViews(view: View) {
        loadingView = view.findViewById(R.id.tree_widget_loading)
        donationTextView = view.findViewById(R.id.tree_widget_trees)
        toNextUnitTextView = view.findViewById(R.id.tree_widget_to_next_tree)
        progressLayout = view.findViewById(R.id.tree_widget_progress)
        donationTypeIcon = view.findViewById(R.id.tree_widget_tree)
        infoIcon = view.findViewById(R.id.home_donationFragment_info)
    }

    private fun applyDonationIcon() {
        val drawable = ContextCompat.getDrawable(
            donationTypeIcon.context,
            getIconRes()
        )
        donationTypeIcon.setImageDrawable(drawable)
    }

    private fun setupInfoClick() {
        infoIcon.setOnClickListener {
            listener?.onInfoClicked()
        }
    }

    private fun observeProfile() {
        profileViewModel.getProfile().observe(viewLifecycleOwner, Observer<Profile?> {
            // Cancels only the IO scope of the older read. The lifecycleScope passed to
            // ReadCharity is shared and stays active.
            readScope?.cancel()
            val scope = CoroutineScope(Dispatchers.IO)
            readScope = scope
            ReadCharity(
                charityCallback,
                scope,
                lifecycleScope,
                getProfileRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
                forceRefresh = true
            ).perform()
        })
    }

    protected fun updateProgress(charity: Charity?) {
        // Read callbacks can arrive after the fragment is detached, when touching views or
        // resources is not possible.
        if (!isAdded) {
            loadingFlag.set(false)
            return
        }
        if (charity == null) {
            loadingFlag.set(false)
            return
        }
        loadingView.visibility = View.GONE

        val statsValue = getStatsValue(charity).toFloat()
        val colors = loadProgressColors()
        val steps = calculateFilledSteps(charity)

        val targetValue = getTargetValue(charity).toFloat()
        // If the stats reach the goal, the unit counts as finished. For goal 100 and stats 120,
        // the counter stops at 100, all ten blocks light up, and getToNextUnitText is shown.
        val userFinishedUnit = statsValue >= targetValue
        val currency = getCurrencyCode(charity)

        val animator = ValueAnimator.ofFloat(0f, if (userFinishedUnit) targetValue else statsValue)
        // The animator keeps running after detach, so the listener re-checks isAdded on every
        // frame.
        animator.addUpdateListener { animation ->
            if (!isAdded) return@addUpdateListener
            val value = animation.animatedValue as Float
            val text = formatProgressText(value, targetValue, currency)
            Sydalio.setText(donationTextView, text)
        }
        animator.duration = 1000
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()

        if (userFinishedUnit) {
            val text = getToNextUnitText()
            Sydalio.setText(toNextUnitTextView, text)
        } else {
            val text = getToNextDonationText(charity)
            Sydalio.setText(toNextUnitTextView, text)
        }

        // Removes the old blocks without a layout pass per removal; the single requestLayout after
        // the loop triggers the re-layout.
        progressLayout.removeAllViewsInLayout()
        for (i in 0..9) {
            val params = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
            )
            // Outside a finished unit, block i is active only when i < steps and steps ≤
            // colors.size. With steps 7 and ten colours, blocks 0–6 use their own colours.
            // Negative steps, or more steps than there are colours, leave every block grey.
            val isActive = if (userFinishedUnit) {
                true
            } else {
                (i + 1 <= steps && steps <= colors.size)
            }

            val block = View(context)
            when {
                // Inactive blocks alternate shades: odd indices get gray_iron and even indices get
                // gray_235.
                isActive -> block.setBackgroundColor(colors[i])
                ((i + 1) % 2 == 0) -> block.setBackgroundColor(
                    ContextCompat.getColor(
                        block.context,
                        R.color.gray_iron
                    )
                )

                else -> block.setBackgroundColor(
                    ContextCompat.getColor(
                        block.context,
                        R.color.gray_235
                    )
                )
            }

            // Only coloured blocks are faded in; grey ones appear at once.
            if (isActive) {
                fadeInView(block, i, steps)
            }
            progressLayout.addView(block, params)
        }
        progressLayout.requestLayout()
        loadingFlag.set(false)
    }

    private val charityCallback = object : ReadEntity.ReadCallback<Charity> {
        override fun onSuccess(result: Charity) {
            updateProgress(result)
        }

        // A failed refresh that still has cached data logs the error and renders the cached
        // Charity.
        override fun onErrorWithCached(error: Throwable, result: Charity) {
            ChangersLogger.logException(
                TreePlantingFragment::class.simpleName,
                error
            )

            updateProgress(result)
        }

        // With no data at all, only the error is logged and the loading view stays shown.
        override fun onError(error: Throwable) {
            ChangersLogger.logException(
                TreePlantingFragment::class.simpleName,
                error
            )

            loadingFlag.set(false)
        }
    }

    // endregion Private Methods

    // region Helper Methods

    protected fun fadeInView(
        view: View,
        index: Int,
        steps: Int
    ) {
        // Spreads block starts across one second. With steps 5 the delay is 200 ms, so block 4
        // starts at 800 ms. Zero or negative steps, possible when the unit is finished, use 1000
        // ms per block.
        val delay = 1000L / if (steps > 0) steps else 1

        view.alpha = 0f
        view.animate()
            .alpha(1f)
            .setDuration(1000)
            .setStartDelay(index * delay)
            .start()
    }

    /**
     * Reads progress-bar-color-1 through 10 from the stylesheet. A missing property fails the !!
     * check, and that or a parse error drops to the resource array, or to an empty array when no
     * context is attached.
     */
    private fun loadProgressColors(): IntArray = try {
        val stylesheet = Stylesheets.getStylesheet(".donation-progression")
        fun String.asColor(): Int = Colour.fromString(this).asInt
        (1..10).map { stylesheet.getProperty("progress-bar-color-$it")!!.asColor() }.toIntArray()
    } catch (error: Throwable) {
        context?.resources?.getIntArray(R.array.tree_widget_colors) ?: IntArray(0)
    }

    /**
     * Goal of the selected project, or 0.0 when any link in the chain is null; used as the
     * counter's end value.
     */
    private fun getTargetValue(charity: Charity): Double {
        val result = if (charity.hasTreePlantingProjectId()) {
            charity.treePlanting?.project?.goal
        } else {
            charity.donation?.project?.goal
        }
        return result ?: 0.0
    }

    /**
     * unitsLeft of the user in the selected project; 0.0 when absent.
     */
    private fun getProgressValue(charity: Charity): Double {
        val result = if (charity.hasTreePlantingProjectId()) {
            charity.treePlanting?.project?.user?.unitsLeft
        } else {
            charity.donation?.project?.user?.unitsLeft
        }
        return result ?: 0.0
    }

    /**
     * The organisation's tree count or donated amount; it drives the counter and the finished
     * check.
     */
    private fun getStatsValue(charity: Charity): Double {
        val result = if (charity.hasTreePlantingProjectId()) {
            charity.treePlanting?.project?.organisation?.trees
        } else {
            charity.donation?.project?.organisation?.amount
        }
        return result ?: 0.0
    }

    /**
     * costPerUnit of the selected project; it is the denominator in calculateFilledSteps.
     */
    private fun getTotalValue(charity: Charity): Double {
        val result = if (charity.hasTreePlantingProjectId()) {
            charity.treePlanting?.project?.costPerUnit
        } else {
            charity.donation?.project?.costPerUnit
        }
        return result ?: 0.0

    }

    /**
     * Only donation projects carry a currency symbol; tree projects and missing currencies give an
     * empty string.
     */
    private fun getCurrencyCode(charity: Charity): String {
        return if (!charity.hasTreePlantingProjectId()) {
            charity.donation?.project?.currency?.symbol ?: ""
        } else {
            ""
        }
    }

    // endregion Helper Methods

    /**
     * Once the fragment's view exists, a tap on the card asks the host for the charity's info.
     */
    fun attachTo(activity: CharityHeader.Listener) {
        // Has no effect when the fragment has no view yet, or after its view is destroyed.
        view?.setOnClickListener { activity.onCharityInfoClicked() }
    }
}
