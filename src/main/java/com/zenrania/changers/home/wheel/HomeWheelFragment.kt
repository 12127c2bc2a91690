/*
 * Shows the home "wheel": a ring of activity buttons around an earth image, with the user's net
 * CO2 balance for the current year in the middle, and sends taps on buttons to a host-supplied
 * WheelListener. Each onStart calls refreshData, which starts three reads at most once per 30
 * seconds: custom categories, user statistics and challenges. Their callbacks rebuild the buttons,
 * update the balance and store the current challenge. Tracking taps go through startTracking,
 * which uses the stored challenge, the loaded profile and the cached tracking status to pick one
 * listener event. Every callback that touches views first checks isAdded, because results can
 * arrive after the fragment is detached.
 */
package com.zenrania.changers.home.wheel

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.binding.HomeWheelFragmentBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.viewmodel.ProfileViewModel
import com.zenrania.changers.domain.model.activity.CustomActivityCategory
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.customactivity.ReadCustomCategories
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.fitness.FitnessSyncManager
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.changers.view.settings.MoreScreenActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.stylesheet.Stylesheets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class HomeWheelFragment : SettingsInjectBase() {

    /**
     * Set in onCreateView and used by every view helper, so none of them may run before the view
     * is inflated.
     */
    private lateinit var binding: HomeWheelFragmentBinding

    /**
     * Callbacks for the host. Exactly one is fired per tracking tap, chosen by startTracking, and
     * the others map directly to category, QR and earth taps.
     */
    interface WheelListener {
        fun onUnlinked()
        fun onGoogleFitAvailable()
        fun onConnectedSourceSelected(activityType: TransactionType)
        fun onWearableAvailable()
        fun onQrScan()
        fun onEarthClicked()
        fun onTransactionSelected(activityType: TransactionType)
        fun onCategorySelected(category: CustomActivityCategory)
    }

    /**
     * Null until setWheelListener is called, and all events are silently dropped while it is null.
     */
    private var listener: WheelListener? = null

    /**
     * Time of the last refreshData in epoch milliseconds. Zero means "never", which always passes
     * the 30-second check.
     */
    private var lastRefreshTime: Long = 0

    private val profileViewModel by activityViewModels<ProfileViewModel>()

    /**
     * Statistics can arrive after the fragment is detached, so the wheel is only updated while it
     * is still added.
     */
    private val statsCallback = FunctionReadCallback<UserStatistics> { stats ->
        if (isAdded) updateWheel(stats)
    }

    /**
     * Colour comes from the ".wheel" rule's background-color in the loaded stylesheet, or from the
     * blue_sky_light resource when there is no rule or no such property.
     */
    private fun wheelColor(context: Context): Int {
        val rule = Stylesheets.getStylesheet(".wheel")
        return rule?.getProperty("background-color")?.let { Colour.fromString(it).asInt } ?: ContextCompat.getColor(context, R.color.blue_sky_light)
    }

    /**
     * Keeps the first challenge whose current flag is exactly true. It becomes null when none is
     * current, and isUnlinkedWithoutChallenge reads that.
     */
    private val challengesCallback = FunctionReadCallback<List<Challenge>> { challenges ->
        currentChallenge = challenges.find  { it.current == true }
    }

    private val categoriesCallback = object: ReadEntity.ReadCallback<List<CustomActivityCategory>> {
        override fun onSuccess(entity: List<CustomActivityCategory>) {
            applyCategories(entity)
        }

        // On a failed refresh with cached data, the error is logged and the wheel is still built
        // from the cached categories.
        override fun onErrorWithCached(
            error: Throwable,
            cachedEntity: List<CustomActivityCategory>
        ) {
            ChangersLogger.logException(HomeWheelFragment::class.java.simpleName, error)
            applyCategories(cachedEntity)
        }

        // With no cache at all the error is only logged, so the wheel keeps whatever buttons it
        // already shows.
        override fun onError(error: Throwable) {
            ChangersLogger.logException(HomeWheelFragment::class.java.simpleName, error)
        }
    }

    /**
     * Guards against callbacks that arrive after the fragment is detached, since buildWheelButtons
     * touches the binding and the context.
     */
    private fun applyCategories(entity: List<CustomActivityCategory>) {
        if (!isAdded) return
        buildWheelButtons(entity)
    }

    // Data is reloaded at most once every 30 seconds.
    private fun isRecentlyRefreshed() =
        System.currentTimeMillis() - lastRefreshTime < TimeUnit.SECONDS.toMillis(30)

    /**
     * Called only after all three reads have been started, so the throttle window begins when the
     * requests go out, not when they finish.
     */
    private fun markRefreshed() {
        lastRefreshTime = System.currentTimeMillis()
    }

    /**
     * Example: onStart at 0 s loads, onStart at 20 s returns early, and onStart at 31 s loads
     * again.
     */
    private fun refreshData() {
        if (isRecentlyRefreshed()) {
            return
        }
        val syncTime  = SharedTimeStore
        val seqStore = SequenceStoreImpl
        // The trailing true is passed as the final argument of ReadCustomCategories. Results reach
        // categoriesCallback.
        ReadCustomCategories(categoriesCallback, CoroutineScope(
            Dispatchers.Main),
            lifecycleScope,
            getCategoryCache(), syncTime, seqStore, true
        ).perform()
        // Results go to statsCallback and then to updateWheel.
        ReadCurrentUserStatistics(statsCallback, CoroutineScope(
            Dispatchers.Main),
            lifecycleScope,
            teamRepository, syncTime, seqStore, forceRefresh = false, preLoad = true
        ).perform()
        // Results go to challengesCallback, which only stores the current challenge and does not
        // redraw anything.
        ReadChallenges(challengesCallback, CoroutineScope(Dispatchers.Main),
            lifecycleScope,
            RepositoryProvider.instance.provideGroupStatsRepository(),
            syncTime, seqStore,
            false, true,1, 1
        ).perform()
        markRefreshed()
    }

    private fun onCyclingClicked() {
        analytics.sendCustomEvent("ui", "home.tap.add", "cycling")
        startTracking( TransactionType.ACTIVITY_CYCLING)
    }

    /**
     * Finds this calendar year's entry by comparing its year string. If the entry or its netCo2 is
     * missing, a zero weight is written to prefs and shown. The view changes wait until the
     * fragment is resumed.
     */
    private fun updateWheel(
        statistics: UserStatistics
    ) {
        ChangersLogger.logMessage(HomeWheelFragment::class.java.simpleName, "UPDATE WHEEL")
        GlobalScope.launch(Dispatchers.Main) {
            val now = LocalDate.now()
            val year = now.year.toString()
            val theYear = statistics.years?.find { it.year == year }
            // Example: no entry for the current year gives 0 kg, which is shown with the saved
            // style because 0 >= 0.
            val co2 = theYear?.netCo2 ?: let {
                val zero = Weight(0.toDouble())
                prefs.setWeightKg(zero.kg.toFloat())
                zero
            }

            lifecycleScope.launchWhenResumed {
                if (!isAdded) return@launchWhenResumed
                Sydalio.setText(binding.wheelYear, translation.getString(R.string.wheel_balance_year, year))
                // The sign picks the style and the absolute value is animated. For example, -12.5
                // kg gives the emitted style and counts from 0 to 12.5. The style must be applied
                // before animatePoundsCo2, which overwrites the label afterwards.
                if (co2.kg >= 0) applySavedStyle() else applyEmittedStyle()
                if (App.weightUnit == WeightUnit.LB) {
                    animatePoundsCo2(abs(co2.toPounds()))
                } else {
                    animateKgCo2(abs(co2.kg))
                }
            }
        }
    }

    private fun onPublicTransportClicked() {
        analytics.sendCustomEvent("ui", "home.tap.add", "pt")
        startTracking(TransactionType.ACTIVITY_PUBLIC_TRANSPORT)
    }

    /**
     * The order of the when branches matters because only the first matching one fires. For
     * example, walking with a MANUAL source and a linked organisation goes to Google Fit when it
     * is available, then to the wearable, and otherwise to manual tracking.
     */
    private fun startTracking(activityType: TransactionType) {
        val cached = TrackingStatusRepository(App.couchbase).findByTransactionTypeCode(activityType.code)
        val trackingSource = cached?.source
        when {
            // Blocks tracking only when the profile's organisation is explicitly non-global and no
            // challenge is current. With no profile loaded the comparison is false and tracking
            // continues.
            isUnlinkedWithoutChallenge() -> listener?.onUnlinked()
            isConnectedSource(trackingSource) -> listener?.onConnectedSourceSelected(activityType)
            canTrackWithGoogleFit(activityType, trackingSource) -> listener?.onGoogleFitAvailable()
            canTrackWithWearable(activityType, trackingSource) -> listener?.onWearableAvailable()
            else -> listener?.onTransactionSelected(activityType)
        }
    }

    private fun onWalkingClicked() {
        analytics.sendCustomEvent("ui", "home.tap.add", "walking")
        startTracking(TransactionType.ACTIVITY_WALKING)
    }

    /**
     * Any source other than MANUAL counts as connected, including null. So an activity with no
     * cached tracking status goes to onConnectedSourceSelected.
     */
    private fun isConnectedSource(trackingSource: TrackingSource?) =
        trackingSource != TrackingSource.MANUAL

    /**
     * Only walking that is tracked manually, with fitness sync off, in builds with Google Fit
     * enabled and with the app installed on the device.
     */
    private fun canTrackWithGoogleFit(activityType: TransactionType, trackingSource: TrackingSource?) =
            TransactionType.ACTIVITY_WALKING == activityType &&
            trackingSource == TrackingSource.MANUAL &&
            !prefs.isFitnessSyncActive &&
            (BuildConfig.ENABLE_GOOGLE_FIT && FitnessSyncManager.isGoogleFitInstalled(
                requireContext()
            )
                    )

    /**
     * Same walking, manual and no-sync conditions as Google Fit, but depends on a step counter. It
     * is checked only after Google Fit has been ruled out.
     */
    private fun canTrackWithWearable(activityType: TransactionType, trackingSource: TrackingSource?) =
            TransactionType.ACTIVITY_WALKING == activityType &&
            trackingSource == TrackingSource.MANUAL &&
            !prefs.isFitnessSyncActive &&
            FeatureSupport.isStepCounterSupported(requireContext())

    private fun isUnlinkedWithoutChallenge() =
                    profileViewModel.getProfile().value?.organisation?.isGlobal == false &&
                    currentChallenge == null

    private var currentChallenge: Challenge? = null

    /**
     * Rebuilds every button from scratch on each categories result. The optional buttons appear
     * only when both the build flag and their slug's enabled flag allow it.
     */
    private fun buildWheelButtons(categories: List<CustomActivityCategory>) {
        binding.wheelCircleLayout.removeAllViews()
        // Maps each slug to a new category holding only id and slug, so onCategorySelected
        // receives just those two. With duplicate slugs, the last one wins.
        val mapped = categories.map { it.slug to CustomActivityCategory(it.id, slug = it.slug) }.toMap()
        val buttons = mutableListOf<HomeWheelButtonView>()
        // One listener shared by all buttons that dispatches on view id. A slug missing from the
        // map gives null, and onCategoryClicked then ignores the tap.
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.wheel_button_walk -> onWalkingClicked()
                R.id.wheel_button_cycling -> onCyclingClicked()
                R.id.wheel_button_publicTrasport -> onPublicTransportClicked()
                R.id.wheel_button_seminar -> onCategoryClicked(mapped.get("medical"))
                R.id.wheel_button_nutrition -> onCategoryClicked(mapped.get("nutrition"))
                R.id.wheel_button_safety -> onCategoryClicked(mapped.get("safety"))
                R.id.wheel_button_consciousLiving -> onCategoryClicked(mapped.get("conscious_living"))
                R.id.wheel_button_custom_a -> onCategoryClicked(mapped.get("my_body"))
                R.id.wheel_button_custom_b -> onCategoryClicked(mapped.get("my_food"))
                R.id.wheel_button_custom_c -> onCategoryClicked(mapped.get("my_world"))
                R.id.wheel_button_custom_d -> onCategoryClicked(mapped.get("my_work"))
                R.id.wheel_button_custom_e -> onCategoryClicked(mapped.get("my_mind"))
                R.id.wheel_button_custom_f -> onCategoryClicked(mapped.get("my_wallet"))
                R.id.wheel_button_beahero -> onBeAHeroClicked()
                R.id.wheel_button_qrcode -> openQrScanner()
                R.id.wheel_earth_clicable -> { trackEarthTap() }
                R.id.wheel_button_sport -> onCategoryClicked(mapped.get("sport"))
            }
        }

        // A blank slug never matches, and an enabled flag that is null counts as disabled.
        fun List<CustomActivityCategory>.isSlugEnabled(slug: String): Boolean =
            !slug.isBlank() && any { c -> c.slug == slug && c.enabled == true }

        // Without a context no buttons are collected, and the list stays empty.
        context?.let { context ->
            fun add(@IdRes idRes: Int, @DrawableRes iconRes: Int) {
                try {
                    val button = HomeWheelButtonView(context)
                    button.id = idRes
                    button.imageDrawable = ContextCompat.getDrawable(context, iconRes)
                    button.setOnClickListener(clickListener)
                    buttons.add(button)
                } catch (ex: Throwable) {
                    ChangersLogger.logError(HomeWheelFragment::class.java.simpleName, "Cannot add wheel button $idRes.", ex)
                }
            }
            add(R.id.wheel_button_walk, R.drawable.wheel_walking)
            add(R.id.wheel_button_cycling, R.drawable.wheel_cycling)
            if (BuildConfig.ENABLE_HEALTHY_NUTRITION && categories.isSlugEnabled("nutrition")) {
                add(R.id.wheel_button_nutrition, R.drawable.wheel_nutrition)
            }
            BrandFlavor.getInstance().apply {
                // This my_body placement and the later one have complementary conditions, so the
                // button is added at most once. Here it sits early, and with hero features or
                // hidden public transport it moves near the end.
                if (!hasHeroFeatures() && !hidesPublicTransport() && categories.isSlugEnabled("my_body")) {
                    add(R.id.wheel_button_custom_a, R.drawable.custom_activity_a_wheelbutton)
                }
            }
            if (categories.isSlugEnabled("my_food")) {
                add(R.id.wheel_button_custom_b, R.drawable.custom_activity_b_wheelbutton)
            }
            if (categories.isSlugEnabled("my_world")) {
                add(R.id.wheel_button_custom_c, R.drawable.custom_activity_c_wheelbutton)
            }
            if (categories.isSlugEnabled("my_work")) {
                add(R.id.wheel_button_custom_d, R.drawable.custom_activity_d_wheelbutton)
            }
            if (categories.isSlugEnabled("my_mind")) {
                add(R.id.wheel_button_custom_e, R.drawable.custom_activity_e_wheelbutton)
            }
            if (categories.isSlugEnabled("my_wallet")) {
                add(R.id.wheel_button_custom_f, R.drawable.custom_activity_f_wheelbutton)
            }
            
            if (BuildConfig.ENABLE_WORK_SAFETY) {
                if (categories.isSlugEnabled("safety")) {
                    add(R.id.wheel_button_safety, R.drawable.wheel_safety)
                }
            }
            if (BuildConfig.ENABLE_CONSCIOUS_LIVING) {
                if (categories.isSlugEnabled("conscious_living")) {
                    add(R.id.wheel_button_consciousLiving, R.drawable.wheel_consciousliving)
                }
            }

            BrandFlavor.getInstance().apply {
                if (hasHeroFeatures()) {
                    add(R.id.wheel_button_beahero, R.drawable.ic_wheel_beahero_xml)
                }
            }

            if (BuildConfig.ENABLE_QRCODE_SCANNER) {
                BrandFlavor.getInstance().apply {
                    if (hasHeroFeatures()) {
                        add(R.id.wheel_button_qrcode, R.drawable.ic_qrcode_xml)
                    }
                }
            }

            if (BuildConfig.ENABLE_SPORT) {
                if (categories.isSlugEnabled("sport")) {
                    add(R.id.wheel_button_sport, R.drawable.wheel_sport)
                }
            }

            if (BuildConfig.ENABLE_MEDICAL_PREVENTION) {
                if (categories.isSlugEnabled("medical")) {
                    add(R.id.wheel_button_seminar, R.drawable.wheel_medical)
                }
            }
            BrandFlavor.getInstance().apply {
                if (hidesPublicTransport() || hasHeroFeatures()) {
                    if (categories.isSlugEnabled("my_body")) {
                        add(R.id.wheel_button_custom_a, R.drawable.custom_activity_a_wheelbutton)
                    }
                }
            }

            if (!BrandFlavor.getInstance().hidesPublicTransport()) {
                add(R.id.wheel_button_publicTrasport, R.drawable.wheel_publictransport)
            }
        }

        // The fade-ins are staggered over one second. For example, 5 buttons give a 200 ms step,
        // so the last one starts at 800 ms and is fully visible at 1800 ms.
        val animDuration = 1000L
        var startDelay = 0L
        val incDelay = animDuration / buttons.size
        buttons.forEach {
            binding.wheelCircleLayout.addView(it)
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(animDuration).setStartDelay(startDelay).start()
            startDelay += incDelay
        }

        // Reads the tracking state from prefs, then shows the progress ring on the walk, cycling
        // or public transport button that matches the active activity code.
        GlobalScope.launch(Dispatchers.Main) {
            val isTrackingEnabled = prefs.isTrackingEnabled()
            // An unknown or invalid stored code becomes null, which hides every progress ring.
            val trackingType: TransactionType? = try {
                TransactionType.fromCode(prefs.activityCode)
            } catch (e: Exception) {
                null
            }
            lifecycleScope.launchWhenResumed {
                if (!isAdded) return@launchWhenResumed
                buttons.find { b -> b.id == R.id.wheel_button_cycling }?.let {
                    it.progressVisible = (isTrackingEnabled && trackingType == TransactionType.ACTIVITY_CYCLING)
                }
                buttons.find { b -> b.id == R.id.wheel_button_walk }?.let {
                    it.progressVisible = (isTrackingEnabled && trackingType == TransactionType.ACTIVITY_WALKING)
                }
                buttons.find { b -> b.id == R.id.wheel_button_publicTrasport }?.let {
                    it.progressVisible = (isTrackingEnabled && trackingType == TransactionType.ACTIVITY_PUBLIC_TRANSPORT)
                }
            }
        }
    }

    private fun onCategoryClicked(category: CustomActivityCategory?) {
        if (category != null) {
            listener?.onCategorySelected(category)
        }
    }

    private fun openQrScanner() {
        listener?.onQrScan()
    }

    private fun trackEarthTap() {
        // The analytics label is the translated name of the conscious_living category, or the slug
        // itself when no resource is found.
        val catSlug = "conscious_living"
        val cat = (CategoryResources.instance.customCategoryForSlug(catSlug)?.name)?.let {
            translation.getString(it)
        }
        analytics.sendCustomEvent("ui", "home.tap.add", cat ?: catSlug)
        listener?.onEarthClicked()
    }

    private fun setupEarthTouchListener() {
        binding.wheelEarthClicable.setOnClickListener { trackEarthTap() }
        // Returns true so the view consumes every event. The circles look pressed only during
        // ACTION_DOWN, and a click fires only on ACTION_UP, which goes through the click listener
        // above. A cancelled gesture never clicks.
        binding.wheelEarthClicable.setOnTouchListener { v, ev ->
            binding.wheelCircles.isPressed = ev.action == MotionEvent.ACTION_DOWN
            if (ev.action == MotionEvent.ACTION_UP) v.performClick()
            true
        }
    }

    /**
     * The circles and earth images are the same as in the saved style, so only the label text
     * tells saved from emitted.
     */
    private fun applyEmittedStyle() {
        context?.let { context ->
            val bgColor = wheelColor(context)

            Sydalio.setText(binding.wheelKgCo2Savings, translation.getString(R.string.wheel_balance_label))
            Sydalio.setText(binding.wheelKgCo2Label, translation.getString(R.string.wheel_balance_emitted_label))
            binding.wheelCircles.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_wheel_circles))
            binding.wheelEarth.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_wheel_earth))
        }
    }

    private fun applySavedStyle() {
        context?.let { context ->
            val bgColor = wheelColor(context)

            binding.wheelCircles.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_wheel_circles))

            Sydalio.setText(binding.wheelKgCo2Savings, translation.getString(R.string.wheel_balance_label))
            Sydalio.setText(binding.wheelKgCo2Label, translation.getString(R.string.wheel_balance_saved_label))
            binding.wheelEarth.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_wheel_earth))

            // mutate() stops the multiply tint from changing other users of the shared
            // card_background drawable. The result is the card shape coloured with the wheel
            // colour.
            val d = ContextCompat.getDrawable(binding.container.context, R.drawable.card_background)
            val theme = d?.mutate()?.apply {
                colorFilter = PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
            }
            binding.container.background = theme
        }
    }

    private fun setupSettingsButton() {
        binding.wheelSettings.setOnClickListener {
            context?.let { context ->
                val intent = MoreScreenActivity.buildIntent(context)
                startActivity(intent)
            }
        }
    }

    private fun setupTitle() {
        Sydalio.setText(binding.wheelTitle, translation.getString(R.string.start_an_activity))
    }

    private fun applyWheelBackground() {
        context?.let { context -> binding.wheelLayout.setBackgroundColor(wheelColor(context)) }
    }

    /**
     * Runs after onCreateView, so the binding is already set when these setup steps use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyWheelBackground()
        setupEarthTouchListener()
        setupSettingsButton()
        setupTitle()
    }

    /**
     * Clearing the timestamp makes the next onStart after the view is recreated reload at once,
     * ignoring the 30-second throttle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lastRefreshTime = 0
    }

    fun setWheelListener(listener: WheelListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeWheelFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs on every return to the foreground, but refreshData throttles itself.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }

    /**
     * Opens a web screen with an empty title and the organisation description wrapped as HTML,
     * using an empty string when the description is null. Nothing happens before a profile has
     * loaded.
     */
    private fun onBeAHeroClicked() {
        context?.let { context ->
            profileViewModel.getProfile().value?.let { profileData->
                val text = profileData.organisation.description ?: ""
                context.startActivity(TitleAndWebActivity.createIntent(context, "", ViewUtils.wrapInHtml(text)))
            }
        }
    }

    /**
     * Counts up from 0 to the amount over one second and reformats the text on each frame. Frames
     * after detachment are skipped.
     */
    private fun animateKgCo2(amount: Double) {
        val to = amount.toFloat()
        val animator = ValueAnimator.ofFloat(0.0f, to)
        animator.addUpdateListener {
            if (isAdded) Sydalio.setText(binding.wheelKgCo2,
                    NumberFormatter.formatFloat(
                            (animator.animatedValue as Float)))
        }
        animator.duration = 1000
        animator.start()
    }

    /**
     * Same count-up as animateKgCo2. It also replaces the label set by the saved or emitted style
     * with the pound label, which is why updateWheel applies the style first.
     */
    private fun animatePoundsCo2(amount: Double) {
        val to = amount.toFloat()
        val animator = ValueAnimator.ofFloat(0.0f, to)
        animator.addUpdateListener {
            if (isAdded) Sydalio.setText(binding.wheelKgCo2, NumberFormatter.formatFloat((animator.animatedValue as Float)))
        }
        animator.duration = 1000
        animator.start()
        Sydalio.setText(binding.wheelKgCo2Label, translation.getString(R.string.detailed_pound_co2_label))
    }
}
