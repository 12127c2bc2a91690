/*
 * Maps tracked activity types and category slugs to the Android string, colour and drawable
 * resource IDs the UI shows for them. It keeps two fixed tables: one keyed by TransactionType,
 * read through activityResourcesFor, and one keyed by slug, read through customCategoryForSlug.
 * drawableForActivity and drawableForSlug load list icons with their own hard-coded `when`
 * branches instead of reading those tables, so an icon change has to be made in both places.
 * enabledSlugs narrows categorySlugs using BuildConfig flags. Both colour values are read from the
 * "color" stylesheet when the object is first touched, so that stylesheet must be loaded before
 * any member of the object is used.
 */
package com.zenrania.changers.view.shared

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingSource.*
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.tracking.TransactionType.*
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.customactivities.itemtypes.CustomActivityListItem
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.stylesheet.Stylesheets

/**
 * Kotlin singleton whose property initializers run once, on first access to any member; if either
 * stylesheet lookup below finds no value, the `!!` throws and the object fails to initialize.
 */
object CategoryResources {
    /**
     * Returns the singleton itself, so every read of `instance` yields the same object as a plain
     * reference to CategoryResources.
     */
    val instance: CategoryResources get() = this


    /**
     * Lazy, so the ResourceStringProvider is only built on first use by a header lambda;
     * App.appContext must be set by then, not at object initialization. Kotlin's default `lazy` is
     * synchronized, so concurrent first calls still create a single provider.
     */
    private val clientLazy = lazy {
        ResourceStringProvider(App.appContext, "allianz")
    }

    /**
     * Exposed as the Translator interface; every read goes through `clientLazy.value` and returns
     * the same provider once it exists.
     */
    private val client: Translator
        get() {
            return clientLazy.value
        }


    /**
     * Holds the same drawable as voucherListIcon; the two are separate fields, so pointing one at
     * another image leaves the other unchanged.
     */
    @DrawableRes
    val voucherStatsIcon: Int = R.drawable.stats_vouchers
    /**
     * Used by drawableForActivity for both VOUCHER_PURCHASED and LOTTERY_PURCHASED.
     */
    @DrawableRes
    val voucherListIcon: Int = R.drawable.stats_vouchers
    /**
     * Holds the same drawable that drawableForActivity loads directly for TREE_PLANTED; that
     * branch does not read this field.
     */
    @DrawableRes
    val treesIcon: Int = R.drawable.stats_trees
    /**
     * Loaded by drawableForActivity for KUDOS transactions.
     */
    @DrawableRes
    val kudosIcon: Int = R.drawable.stats_kudos
    /**
     * Loaded by drawableForActivity for USER_REFERRAL transactions.
     */
    @DrawableRes
    val referralIcon: Int = R.drawable.stats_referral

    /**
     * Builds a new list on every call. The order here sets the order of enabledSlugs, and each
     * entry matches a key in customCategoriesBySlug and a branch in drawableForSlug, so a new
     * category needs all three.
     */
    fun categorySlugs() = listOf(
            "safety",
            "sport",
            "conscious_living",
            "medical",
            "nutrition",
            "my_body", // Custom category
            "my_food", // Custom category
            "my_world", // Custom category
            "my_work", // Custom category
            "my_mind", // Custom category
            "my_wallet"  // Custom category
    )

    /**
     * A packed ARGB colour value, not a resource ID, so it can be used directly without
     * ContextCompat.getColor. It is parsed once, during object initialization.
     */
    val savingsColor = Colour.parse(Stylesheets.getStylesheet("color").value("savings")!!).asInt
    private val savingsMarker = R.drawable.savings_marker
    /**
     * A colour resource ID, unlike savingsColor; callers must resolve it against a Context before
     * it can be drawn.
     */
    val greenOverlayColor = R.color.green_public_transport_overlay

    /**
     * Read the same way as savingsColor: a missing "emissions" entry makes the `!!` throw during
     * object initialization.
     */
    val emissionsColor = Colour.parse(Stylesheets.getStylesheet("color").value("emissions")!!).asInt
    /**
     * A colour resource ID that must be resolved through a Context, in the same way as
     * greenOverlayColor.
     */
    val planeOverlayColor = R.color.red_plane_overlay
    private val emissionsMarker = R.drawable.emissions_marker

    /**
     * Has no declared type; it is inferred as Int from the generated resource constant.
     */
    @DrawableRes
    val activitiesIcon = R.drawable.stats_activities

    /**
     * Each Resources entry is positional: track name string, background colour, map pin, list
     * icon, progress-bar marker, wheel button. CUSTOM_ACTIVITY and TREE_PLANTED fill everything
     * except the wheel button with 0, which Android treats as no resource, so for those two types
     * only wheelButton can be read safely. Types with no entry here, such as ACTIVITY_RUNNING or
     * KUDOS, make activityResourcesFor return null.
     */
    private val activityResourcesByType: Map<TransactionType, Resources> = mapOf(
            TransactionType.ACTIVITY_WALKING to Resources(
                    R.string.track_screen_walking,
                    R.color.blue_walk,
                    R.drawable.ic_marker_walking,
                    R.drawable.activity_list_walking,
                    R.drawable.stats_walking,
                    R.drawable.wheel_walking
            ),
            TransactionType.ACTIVITY_CYCLING to Resources(
                    R.string.track_screen_cycle,
                    R.color.turquoise_cycling,
                    R.drawable.ic_marker_bike,
                    R.drawable.activity_list_cycling,
                    R.drawable.stats_cycling,
                    R.drawable.wheel_cycling
            ),
            TransactionType.ACTIVITY_PUBLIC_TRANSPORT to Resources(
                    R.string.track_screen_public,
                    R.color.green_public_transport,
                    R.drawable.ic_marker_publictransport,
                    R.drawable.activity_list_publictransport,
                    R.drawable.stats_public_transport,
                    R.drawable.wheel_publictransport
            ),
            TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT to Resources(
                    R.string.track_screen_long_distance_train,
                    R.color.green_long_train,
                    R.drawable.ic_marker_publictransport,
                    R.drawable.activity_list_distancetrain,
                    R.drawable.stats_long_train,
                    R.drawable.wheel_publictransport
            ),
            TransactionType.ACTIVITY_AIRPLANE to Resources(
                    R.string.track_screen_plane,
                    R.color.red_plane,
                    R.drawable.ic_marker_flight,
                    R.drawable.activity_list_plane,
                    R.drawable.stats_plane,
                    R.drawable.wheel_plane
            ),
            TransactionType.ACTIVITY_CAR to Resources(
                    R.string.track_screen_car,
                    R.color.orange_car,
                    R.drawable.ic_marker_car,
                    R.drawable.activity_list_car,
                    R.drawable.stats_car,
                    R.drawable.wheel_car
            ),
            TransactionType.CUSTOM_ACTIVITY to Resources(
                    0,
                    0,
                    0,
                    0,
                    0,
                    R.drawable.wheel_custom
            ),
            TransactionType.TREE_PLANTED to Resources(
                    0,
                    0,
                    0,
                    0,
                    0,
                    R.drawable.wheel_tree
            )
    )

    /**
     * associateBy keys each entry by its slug, and a later entry with the same slug would replace
     * an earlier one; the eleven slugs here are distinct and match categorySlugs. Positional
     * arguments run: slug, name, toolbar colour, status bar colour, wheel button, list icon, check
     * icon, header text, featured header text, featured info icon, then infoIcon for the `my_`
     * entries. Any parameter not passed falls back to the defaults in CustomActivityTypeResources.
     */
    private val customCategoriesBySlug = listOf(
            CustomActivityTypeResources(
                    "conscious_living",
                    R.string.manual_entry_list_sustainability,
                    R.color.green_sustainability,
                    R.color.green_sustainability,
                    R.drawable.wheel_consciousliving,
                    R.drawable.activity_list_consciousliving,
                    R.drawable.ic_check_white,
                    R.string.resources,
                    R.string.awareness,
                    R.drawable.ic_info,
                    backgroundFeatured = R.drawable.sustainability,
                    backgroundNotFeatured = R.drawable.sustainability
            ),
            CustomActivityTypeResources(
                    "medical",
                    R.string.manual_entry_list_prevention,
                    R.color.violet_prevention,
                    R.color.violet_prevention,
                    R.drawable.wheel_medical,
                    R.drawable.activity_list_medical,
                    R.drawable.ic_check_white,
                    R.string.your_seminars,
                    R.string.your_medical_examinations,
                    R.drawable.ic_a_sustain,
                    featuredHeaderIcon = R.drawable.nutrition_hellofresh,
                    backgroundFeatured = R.drawable.prevention,
                    backgroundNotFeatured = R.drawable.prevention
            ),
            CustomActivityTypeResources(
                    "nutrition",
                    R.string.manual_entry_list_nutrition,
                    R.color.green_public_transport,
                    R.color.green_public_transport,
                    R.drawable.wheel_nutrition,
                    R.drawable.activity_list_nutrition,
                    R.drawable.ic_check_white,
                    R.string.healthy_activities,
                    R.string.recipes_of_the_week,
                    R.drawable.nutrition_cutlery,
                    newFeaturedHeader = { context ->
                        if (BrandFlavor.isDefaultBrand) {
                            // When the default brand is active, builds a two-line header with an
                            // image: the first line is the translated title, and the second passes
                            // a second translated string into a format string through
                            // formatWithUnit. A new header item and drawable are created on every
                            // call of the lambda.
                            CustomActivityListItem.newFeaturedHeader(
                                    firstLine = client.formatSingle(R.string.recipes_of_the_week),
                                    secondLine = client.formatWithUnit(
                                            R.string.in_collaboration_with,
                                            client.formatSingle(R.string.hellofresh)
                                    ),
                                    drawable = ContextCompat.getDrawable(context, R.drawable.nutrition_hellofresh)
                            )
                        } else {
                            // Every other brand gets a plain text header with the same title and
                            // no image.
                            CustomActivityListItem.newHeader(client.formatSingle(R.string.recipes_of_the_week))
                        }
                    },
                    backgroundFeatured = R.drawable.nutritionbg,
                    backgroundNotFeatured = R.drawable.nutritionbg
            ),
            CustomActivityTypeResources(
                        "sport",
                        R.string.manual_entry_list_sport,
                        R.color.blue_changers,
                        R.color.blue_changers,
                        R.drawable.wheel_sport,
                        R.drawable.activity_list_sport,
                        R.drawable.ic_check_white,
                        R.string.healthy_activities,
                        R.string.your_video_courses,
                        R.drawable.sport_tv,
                        backgroundFeatured = R.drawable.sportbg,
                        backgroundNotFeatured = R.drawable.sportbg
            ),
            CustomActivityTypeResources(
                "safety",
                R.string.work_safety,
                R.color.safety,
                R.color.safety,
                R.drawable.wheel_safety,
                R.drawable.activity_list_safety,
                R.drawable.ic_check_white,
                R.string.second_category,
                R.string.custom_activity_safety,
                R.drawable.activity_list_safety,
                backgroundFeatured = R.drawable.safety_bg,
                backgroundNotFeatured = R.drawable.safety_bg
            ),
            CustomActivityTypeResources(
                    "my_body",
                    R.string.custom_activity_a,
                    R.color.custom_activity_a,
                    R.color.custom_activity_a,
                    R.drawable.custom_activity_a_wheelbutton,
                    R.drawable.activity_list_custom_a,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_a_header_text,
                    R.string.custom_activity_a_header_text_featured,
                    R.drawable.custom_activity_a_info_featured,
                    R.drawable.custom_activity_a_info,
                    backgroundFeatured = R.drawable.custom_activity_a_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_a_background
            ),
            CustomActivityTypeResources(
                    "my_food",
                    R.string.custom_activity_b,
                    R.color.custom_activity_b,
                    R.color.custom_activity_b,
                    R.drawable.custom_activity_b_wheelbutton,
                    R.drawable.activity_list_custom_b,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_b_header_text,
                    R.string.custom_activity_b_header_text_featured,
                    R.drawable.custom_activity_b_info_featured,
                    R.drawable.custom_activity_b_info,
                    backgroundFeatured = R.drawable.custom_activity_b_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_b_background
            ),
            CustomActivityTypeResources(
                    "my_world",
                    R.string.custom_activity_c,
                    R.color.custom_activity_c,
                    R.color.custom_activity_c,
                    R.drawable.custom_activity_c_wheelbutton,
                    R.drawable.activity_list_custom_c,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_c_header_text,
                    R.string.custom_activity_c_header_text_featured,
                    R.drawable.custom_activity_c_info_featured,
                    R.drawable.custom_activity_c_info,
                    backgroundFeatured = R.drawable.custom_activity_c_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_c_background
            ),
            CustomActivityTypeResources(
                    "my_work",
                    R.string.custom_activity_d,
                    R.color.custom_activity_d,
                    R.color.custom_activity_d,
                    R.drawable.custom_activity_d_wheelbutton,
                    R.drawable.activity_list_custom_d,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_d_header_text,
                    R.string.custom_activity_d_header_text_featured,
                    R.drawable.custom_activity_d_info_featured,
                    R.drawable.custom_activity_d_info,
                    backgroundFeatured = R.drawable.custom_activity_d_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_d_background
            ),
            CustomActivityTypeResources(
                    "my_mind",
                    R.string.custom_activity_e,
                    R.color.custom_activity_e,
                    R.color.custom_activity_e,
                    R.drawable.custom_activity_e_wheelbutton,
                    R.drawable.activity_list_custom_e,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_e_header_text,
                    R.string.custom_activity_e_header_text_featured,
                    R.drawable.custom_activity_e_info_featured,
                    R.drawable.custom_activity_e_info,
                    backgroundFeatured = R.drawable.custom_activity_e_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_e_background
            ),
            CustomActivityTypeResources(
                    "my_wallet",
                    R.string.custom_activity_f,
                    R.color.custom_activity_f,
                    R.color.custom_activity_f,
                    R.drawable.custom_activity_f_wheelbutton,
                    R.drawable.activity_list_custom_f,
                    R.drawable.ic_check_white,
                    R.string.custom_activity_f_header_text,
                    R.string.custom_activity_f_header_text_featured,
                    R.drawable.custom_activity_f_info_featured,
                    R.drawable.custom_activity_f_info,
                    backgroundFeatured = R.drawable.custom_activity_f_background_featured,
                    backgroundNotFeatured = R.drawable.custom_activity_f_background
            )
    ).associateBy { it.slug }



    /**
     * Fields are filled by position in activityResourcesByType, so reordering them silently swaps
     * resources. Only wheelButton is annotated, and it is the only field that is non-zero in every
     * table entry.
     */
    data class Resources(
        val nameOfTrack: Int,
        val colorBackground: Int,
        val drawResPin: Int,
        val drawResActivity: Int,
        val progressBarMarker: Int,
        @DrawableRes
        val wheelButton: Int
    )

    /**
     * Omitted parameters fall back to placeholder resources (R.string.empty, R.drawable.none,
     * R.drawable.ic_info). statusBarColor and featuredHeaderIcon are private, so they can only be
     * read inside this class, yet they still take part in equals, hashCode, copy and toString.
     * newFeaturedHeader stays null unless an entry passes it; in the table only nutrition does.
     */
    data class CustomActivityTypeResources(
            val slug: String,
            @StringRes
            val name: Int,
            @ColorRes
            val toolbarColor: Int,
            @ColorRes
            private val statusBarColor: Int,
            @DrawableRes
            val wheelButton: Int,
            @DrawableRes
            val activityIcon: Int,
            @DrawableRes
            val checkIcon: Int,
            @StringRes
            val headerText: Int,
            @StringRes
            val featuredHeaderText: Int = R.string.empty,
            @DrawableRes
            val featuredInfoIcon: Int = R.drawable.ic_info,
            @DrawableRes
            val infoIcon: Int = R.drawable.ic_info,
            @DrawableRes
            private val featuredHeaderIcon: Int = R.drawable.none,
            val newFeaturedHeader: ((Context) -> CustomActivityListItem)? = null,
            @DrawableRes
            val backgroundFeatured: Int = R.drawable.none,
            @DrawableRes
            val backgroundNotFeatured: Int = R.drawable.none
    )

    /**
     * A `when` over an enum used as an expression with no `else` must cover every TransactionType,
     * so the compiler forces a new branch whenever a type is added. CUSTOM_ACTIVITY yields null
     * because this method only receives the type, not the category. The icons here are written out
     * separately from the drawResActivity values in activityResourcesByType.
     */
    fun drawableForActivity(context: Context, activityType: TransactionType): Drawable? {
        /**
         * Logs a message on every call, tagged with this object's simple class name and the type's
         * name.
         */
        AppLogger.logMessage(CategoryResources::class.simpleName, "Loading resource for " + activityType)
        return when (activityType) {
            ACTIVITY_WALKING -> ContextCompat.getDrawable(context, R.drawable.activity_list_walking)
            ACTIVITY_CYCLING -> ContextCompat.getDrawable(context, R.drawable.activity_list_cycling)
            ACTIVITY_PUBLIC_TRANSPORT -> ContextCompat.getDrawable(context, R.drawable.activity_list_publictransport)
            ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT -> ContextCompat.getDrawable(context, R.drawable.activity_list_distancetrain)
            ACTIVITY_AIRPLANE -> ContextCompat.getDrawable(context, R.drawable.activity_list_plane)
            ACTIVITY_CAR -> ContextCompat.getDrawable(context, R.drawable.activity_list_car)
            // Running has no icon of its own here and reuses the walking list icon.
            ACTIVITY_RUNNING -> ContextCompat.getDrawable(context, R.drawable.activity_list_walking)
            CUSTOM_ACTIVITY -> null
            // Vouchers and lotteries both resolve to the same voucherListIcon.
            VOUCHER_PURCHASED -> ContextCompat.getDrawable(context, voucherListIcon)
            TREE_PLANTED -> ContextCompat.getDrawable(context, R.drawable.stats_trees)
            LOTTERY_PURCHASED -> ContextCompat.getDrawable(context, voucherListIcon)
            USER_REFERRAL -> ContextCompat.getDrawable(context, referralIcon)
            KUDOS -> ContextCompat.getDrawable(context, kudosIcon)
        }
    }

    /**
     * An exact, case-sensitive string match: any slug not listed, including a differently cased
     * one, returns null. Each icon matches the activityIcon of the slug's entry in
     * customCategoriesBySlug, but the two are written separately.
     */
    fun drawableForSlug(context: Context, slug: String): Drawable? {
        AppLogger.logMessage(CategoryResources::class.simpleName,
                "Loading resource for " + slug)
        return when (slug) {
            "safety" -> ContextCompat.getDrawable(context, R.drawable.activity_list_safety)
            "sport" -> ContextCompat.getDrawable(context, R.drawable.activity_list_sport)
            "conscious_living" -> ContextCompat.getDrawable(context, R.drawable.activity_list_consciousliving)
            "medical" -> ContextCompat.getDrawable(context, R.drawable.activity_list_medical)
            "nutrition" -> ContextCompat.getDrawable(context, R.drawable.activity_list_nutrition)
            "my_body" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_a)
            "my_food" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_b)
            "my_world" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_c)
            "my_work" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_d)
            "my_mind" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_e)
            "my_wallet" -> ContextCompat.getDrawable(context, R.drawable.activity_list_custom_f)
            else -> null
        }
    }

    /**
     * Keeps the order of categorySlugs. The five built-in categories are kept only when their
     * BuildConfig flag is true. Every `my_` slug falls to `else`, where isNotBlank is true, so all
     * six are always kept. For example, with ENABLE_SPORT false and the other flags true, the
     * result has 10 slugs and no "sport".
     */
    fun enabledSlugs(): List<String> {
        return categorySlugs().filter {
            when (it) {
                "conscious_living" -> BuildConfig.ENABLE_CONSCIOUS_LIVING
                "medical" -> BuildConfig.ENABLE_MEDICAL_PREVENTION
                "nutrition" -> BuildConfig.ENABLE_HEALTHY_NUTRITION
                "safety" -> BuildConfig.ENABLE_WORK_SAFETY
                "sport" -> BuildConfig.ENABLE_SPORT
                else -> it.isNotBlank()
            }
        }
    }

    /**
     * Turns a tracking source into a label string resource. A null source and any source not
     * listed both fall to `else`, which returns R.string.null_word.
     */
    @StringRes
    fun trackingSourceLabel(source: TrackingSource?): Int {
        val trackingSourceLabel = when (source) {
            FITBIT -> R.string.fitbit
            MANUAL -> R.string.manual_tracking
            MISFIT -> R.string.misfit
            GARMIN -> R.string.garmin
            MOTION_TAG -> R.string.automatic_tracking
            STEP_COUNTER -> R.string.step_counter
            GOOGLE_FIT -> R.string.google_fit
            RUNTASTIC -> R.string.runtastic
            else -> R.string.null_word
        }
        // Returns the label chosen by the `when` above.
        return trackingSourceLabel;
    }

    /**
     * Returns null for an unknown slug. It does not check enabledSlugs, so a category turned off
     * by a BuildConfig flag still resolves here.
     */
    fun customCategoryForSlug(customCategorySlug: String) =
            customCategoriesBySlug[customCategorySlug]

    /**
     * Returns null for a null type without touching the map, and null for any type with no entry,
     * such as ACTIVITY_RUNNING or KUDOS.
     */
    fun activityResourcesFor(type: TransactionType?) = type?.let(activityResourcesByType::get)

}
