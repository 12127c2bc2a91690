/*
 * Stores the app's user settings, flags, counters and cached texts in a private SharedPreferences
 * file and exposes each of them as a Kotlin property. Each property is backed by a small delegate
 * that holds its key, a default and a write mode. Reads go straight to SharedPreferences and
 * return the default for a missing key. Writes open a fresh editor and either apply asynchronously
 * or commit synchronously. A few members work outside the delegates: the token getter strips line
 * breaks, setLastLoginTime updates four properties together, the steps-loaded flag uses its key
 * directly, and isTrackingEnabled reads a second preferences file that clear() leaves untouched.
 */
package com.zenrania.changers.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.local.prefs.UserPreferences
import kotlin.reflect.KProperty

/**
 * Implements UserPreferences through property delegation. Every delegate's getValue and setValue
 * take a PreferencesService as the receiver, so these delegates work only on properties of this
 * class. The properties without override are not part of UserPreferences and can only be reached
 * through a PreferencesService reference.
 */
class PreferencesService(context: Context) : UserPreferences {

    /**
     * Every delegate reads this field on each access, so it is declared first and is ready before
     * any property is used. Android caches one SharedPreferences object per file name in a
     * process, so two instances of this class share the same data.
     */
    override val sharedPreferences: SharedPreferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)

    override var lastUpdateCheck by LongDelegate(KEY_LAST_UPDATE_CHECK, 0L)
    /**
     * Returns -1 until a wallet id is written. Because the value is negative, it cannot be
     * mistaken for an id that was actually stored.
     */
    override var preferredWalletId by LongDelegate(KEY_PREFERRED_WALLET_ID, -1L)
    override var inviteDismissed by LongDelegate(KEY_INVITE_DISMISSED, 0L)
    override var refereeId by StringDelegate(KEY_REFEREE_ID, "")
    override var userInitial by StringDelegate(KEY_USER_INITIAL, "")
    override var solvaRenErrorCount by IntDelegate(KEY_LATEST_MOTION_TAG_ERROR_COUNT, 0)
    override var solvaRenLastError by StringDelegate(KEY_LATEST_MOTION_TAG_ERROR, "")
    override var googleFitLastSubmission by LongDelegate(KEY_GOOGLE_FIT_LAST_SUBMISSION, 0L)
    override var solvaRenFirstTransmission by StringDelegate(KEY_MOTION_TAG_FIRST_TRANSMISSION_TIMESTAMP, "")
    override var solvaRenLastTransmission by StringDelegate(KEY_MOTION_TAG_LAST_TRANSMISSION_TIMESTAMP, "")
    override var solvaRenTransmissionCount by IntDelegate(KEY_MOTION_TAG_TRANSMISSION_COUNT, 0)
    override var ignoreBatteryOptimizationsRequested by BooleanDelegate(KEY_IGNORE_BATTERY_OPTIMIZATION, false)
    /**
     * Uses the nullable delegate, so this reads null until something is written. Writing null
     * removes the key again, which lets callers tell "never decided" apart from false.
     */
    override var autoDefineJourneys by NullableBooleanDelegate(KEY_AUTO_DEFINE_JOURNEYS)
    override var isFuelTypeSet by BooleanDelegate(KEY_FUEL_TYPE_SET, false)
    override var isCarpoolingSet by BooleanDelegate(KEY_CARPOOLING_SET, false)
    override var descriptionEnabled by NullableBooleanDelegate(KEY_DESCRIPTION_ENABLED)
    override var privacyPolicyEnabled by NullableBooleanDelegate(KEY_PRIVACY_POLICY_ENABLED)
    override var termsOfServiceEnabled by NullableBooleanDelegate(KEY_TERMS_OF_SERVICE_ENABLED)
    override var faqEnabled by NullableBooleanDelegate(KEY_FAQ_ENABLED)
    override var description by StringDelegate(KEY_DESCRIPTION, "")
    override var privacyPolicy by StringDelegate(KEY_PRIVACY_POLICY, "")
    override var termsOfService by StringDelegate(KEY_TERMS_OF_SERVICE, "")
    override var faq by StringDelegate(KEY_FAQ, "")
    override var undefinedCount by IntDelegate(KEY_UNDEFINED_JOURNEY_COUNT, 0)
    override var newNotifications by IntDelegate(KEY_NEW_NOTIFICATIONS, 0)
    override var postDraftText by StringDelegate(KEY_POST_DRAFT, "")
    override var postDraftImage by StringDelegate(KEY_PHOTO_DRAFT, "")
    override var undefinedTutorialShown by BooleanDelegate(KEY_UNDEFINED_TUTORIAL_SHOWN, false)
    override var ratedVersion by IntDelegate(KEY_RATE_EACH, 0)
    override var rated by BooleanDelegate(KEY_RATED, false)
    override var neverRate by BooleanDelegate(KEY_NEVER_RATE, false)
    override var rateActionsCounter by IntDelegate(KEY_RATE_COUNT, 0)
    override var solvaRenUserId by StringDelegate(KEY_MOTION_TAG_USER_ID, "")
    override var solvaRenToken by StringDelegate(KEY_MOTION_TAG_USER_TOKEN, "")
    override var userHasTeamsToChoose by BooleanDelegate(KEY_HAS_TEAMS_TO_CHOOSE, false)
    /**
     * The default is true, unlike most flags here. A fresh install and a file that clear() has
     * just emptied both read as true until false is written.
     */
    override var firstSyncFinished by BooleanDelegate(KEY_FIRST_SYNC_FINISHED, true)
    override var versionNeedingUpgrade by IntDelegate(KEY_VERSION_NEEDING_UPGRADE, 0)
    /**
     * The default is also true here, so the prompt counts as shown until false is written
     * explicitly.
     */
    override var garminCyclingPromptShown by BooleanDelegate(KEY_SHOWN_GARMIN_CYCLING, true)
    /**
     * This property and the other members without override are outside the UserPreferences
     * interface, but they are still stored in the same file and are still reset by clear().
     */
    var dailyDistanceNotificationLastTriggered by LongDelegate(KEY_DAILY_DISTANCE_NOTIFICATION_LAST_TRIGGERED, 0L)
    var weeklyDistanceNotificationLastTriggered by LongDelegate(KEY_WEEKLY_DISTANCE_NOTIFICATION_LAST_TRIGGERED, 0L)
    /**
     * These values are persisted as a set of decimal strings by LongSetDelegate. Duplicate ids
     * collapse, and each read builds a new Set<Long>.
     */
    var unlockedVouchers by LongSetDelegate(KEY_UNLOCKED_VOUCHERS, emptySet())
    var unlockedLots by LongSetDelegate(KEY_UNLOCKED_LOTS, emptySet())
    override var firstCashMilestoneReached by BooleanDelegate(KEY_FIRST_CASHDONATION_MILESTONE_REACHED, false)
    override var maxDonationReached by BooleanDelegate(KEY_MAX_DONATION_REACHED, false)
    override var maxDonationNotified by BooleanDelegate(KEY_MAX_DONATION_NOTIFIED, false)
    override var halfDonationReached by BooleanDelegate(KEY_HALF_DONATION_REACHED, false)
    override var halfDonationNotified by BooleanDelegate(KEY_HALF_DONATION_NOTIFIED, false)
    var newRecoinsEarned by IntDelegate(KEY_NEW_RECOINS_EARNED, 0)
    override var firstTreePlanted by BooleanDelegate(KEY_FIRST_TREE_PLANTED, false)
    override var newTreesPlanted by IntDelegate(KEY_NEW_TREES_PLANTED, 0)
    var newVouchers by LongSetDelegate(KEY_NEW_VOUCHERS, emptySet())
    var newLots by LongSetDelegate(KEY_NEW_LOTS, emptySet())
    var dailyNotificationLastTriggered by LongDelegate(KEY_DAILY_NOTIFICATION_LAST_TRIGGERED, 0L)
    var locationPermissionDenied by BooleanDelegate(KEY_PERMISSION_LOCATION_DENIED)
    override var challengeSettingsShown by BooleanDelegate(KEY_CHALLENGE_SETTINGS_SHOWN)
    override var isAnalyticsEnabled by BooleanDelegate(KEY_ANALYTICS_ENABLED, true)
    /**
     * commitImmediately makes the setter call commit, which writes to disk before it returns.
     * Every other Boolean flag uses apply instead.
     */
    override var isAuthenticationTokenInvalid by BooleanDelegate(KEY_AUTHENTICATION_TOKEN_INVALID, commitImmediately = true)
    override var isManualTracking by BooleanDelegate(KEY_MANUAL_TRACKING)
    override var isNotificationEnabled by BooleanDelegate(KEY_NOTIFICATION_ENABLED, true)
    override var isOnboardingFinished by BooleanDelegate(KEY_ONBOARDING_FINISHED)
    override var isPersonalDailyNotificationChecked by BooleanDelegate(KEY_PERSONAL_DAILY_NOTIFICATION_CHECKED)
    override var isPersonalWeeklyNotificationChecked by BooleanDelegate(KEY_PERSONAL_WEEKLY_NOTIFICATION_CHECKED)
    override var isPersonalMonthlyNotificationChecked by BooleanDelegate(KEY_PERSONAL_MONTHLY_NOTIFICATION_CHECKED)
    override var isDailyNotificationChecked by BooleanDelegate(KEY_DAILY_NOTIFICATION_CHECKED)
    override var isWeeklyNotificationChecked by BooleanDelegate(KEY_WEEKLY_NOTIFICATION_CHECKED)
    override var isMonthlyNotificationChecked by BooleanDelegate(KEY_MONTHLY_NOTIFICATION_CHECKED)
    override var isTreeNotificationChecked by BooleanDelegate(KEY_TREE_NOTIFICATION_CHECKED)
    override var isDonationNotificationChecked by BooleanDelegate(KEY_DONATION_NOTIFICATION_CHECKED)
    override var isChallengeNotificationChecked by BooleanDelegate(KEY_CHALLENGE_NOTIFICATION_CHECKED)
    override var isCommunityNotificationChecked by BooleanDelegate(KEY_COMMUNITY_NOTIFICATION_CHECKED)
    override var isMarketplaceNotificationChecked by BooleanDelegate(KEY_MARKETPLACE_NOTIFICATION_CHECKED)
    override var isRecognitionNotificationChecked by BooleanDelegate(KEY_RECOGNITION_NOTIFICATION_CHECKED)
    override var isUserReferralNotificationChecked by BooleanDelegate(KEY_REFERRAL_NOTIFICATION_CHECKED)
    var isAdminNotificationChecked by BooleanDelegate(KEY_ADMIN_NOTIFICATION_CHECKED)
    override var isTreeNotificationEnabled by BooleanDelegate(KEY_TREE_NOTIFICATION_ENABLED)
    override var isDonationNotificationEnabled by BooleanDelegate(KEY_DONATION_NOTIFICATION_ENABLED)
    override var isChallengeNotificationEnabled by BooleanDelegate(KEY_CHALLENGE_NOTIFICATION_ENABLED)
    override var isCommunityNotificationEnabled by BooleanDelegate(KEY_COMMUNITY_NOTIFICATION_ENABLED)
    override var isMarketplaceNotificationEnabled by BooleanDelegate(KEY_MARKETPLACE_NOTIFICATION_ENABLED)
    override var isRecognitionNotificationEnabled by BooleanDelegate(KEY_RECOGNITION_NOTIFICATION_ENABLED)
    override var isReferralNotificationEnabled by BooleanDelegate(KEY_REFERRAL_NOTIFICATION_ENABLED)
    override var isRedownloadingSummaries by BooleanDelegate(KEY_REDOWNLOADING_SUMMARIES)
    var isVisibilityEnabled by BooleanDelegate(KEY_VISIBILITY_ENABLED, true)
    var isWearablesFirstLaunch by BooleanDelegate(KEY_WEARABLES_FIRST_LAUNCH)
    var logoutMessageDisplayed by BooleanDelegate(KEY_LOGOUT_MESSAGE_DISPLAYED)
    var saveBattery by BooleanDelegate(KEY_SAVE_BATTERY)
    override var isPickingLocation by BooleanDelegate(KEY_IS_PICKING_LOCATION)
    override var switchTrackingSourceShown by BooleanDelegate(KEY_IS_SEEN_SWITCH_TRACKING_SOURCE)
    override var userWantsMiles by BooleanDelegate(KEY_USER_WANTS_MILES)
    override var userWantsPounds by BooleanDelegate(KEY_USER_WANTS_POUNDS)
    override var weakGpsPromptShown by BooleanDelegate(KEY_WEAK_GPS_PROMPT_SHOWN)
    /**
     * The getter returns this literal until a version name is stored. After that, the stored
     * string is returned unchanged.
     */
    override var lastVersionName by StringDelegate(KEY_LAST_VERSION_NAME, "4.?.?")
    override var manualTrackingActivity by IntDelegate(KEY_MANUAL_TRACKING_ACTIVITY, -1)
    override var garminRequestToken by StringDelegate(KEY_GARMIN_REQUEST_TOKEN, "")
    override var garminRequestSecret by StringDelegate(KEY_GARMIN_REQUEST_SECRET, "")
    override var lastGarminCode by StringDelegate(KEY_LAST_GARMIN_CODE, "")
    override var lastFitbitCode by StringDelegate(KEY_LAST_FITBIT_CODE, "")
    override var lastMisfitCode by StringDelegate(KEY_LAST_MISFIT_CODE, "")
    override var lastRuntasticCode by StringDelegate(KEY_LAST_RUNTASTIC_CODE, "")
    override var uuid by StringDelegate(KEY_UNIQUE_USER_ID, "")
    /**
     * The positional true is commitImmediately, so token writes are committed synchronously. The
     * public authenticationToken property below wraps this private property.
     */
    private var _authenticationToken by StringDelegate(KEY_AUTHENTICATION_TOKEN, "", true)
    /**
     * The getter returns 224 until a version code is written. After clear(), it returns 224 again.
     */
    override var lastVersionCode by IntDelegate(KEY_LAST_VERSION_CODE, 224)
    /**
     * The default is read from the resource array once, when the service is constructed. It is the
     * array's first element. If the array were empty, construction would throw
     * ArrayIndexOutOfBoundsException.
     */
    override var stepsGoal by IntDelegate(KEY_STEPS_GOAL, context.resources.getIntArray(R.array.pre_defined_steps_goals)[0])
    override var challengeTrees by IntDelegate(KEY_CHALLENGE_TREES, -1)
    /**
     * This is the only Float-backed property. It uses getFloat/putFloat, so a value stored under
     * this key as another type would make reads throw ClassCastException.
     */
    override var latestKnownCo2Balance by FloatDelegate(KEY_LATEST_KNOWN_CO2_BALANCE, 0F)
    override var lastCharityId by LongDelegate(KEY_LAST_CHARITY_ID, -1L)
    override var hasShownCharityUserGoal by BooleanDelegate(KEY_SHOW_CHARITY_USER_GOAL, false)
    override var hasShownCharityHalfGoal by BooleanDelegate(KEY_SHOW_CHARITY_HALF_GOAL, false)
    override var hasShownCharityGoalCompleted by BooleanDelegate(KEY_SHOW_CHARITY_GOAL_COMPLETED, false)
    override var hasShowTreePlantingFirst by BooleanDelegate(KEY_SHOW_TREE_PLANTING_FIRST, false)
    override var hasShowTreePlantingHalfGoal by BooleanDelegate(KEY_SHOW_TREE_PLANTING_HALF_GOAL, false)
    override var hasShowTreePlantingGoalCompleted by BooleanDelegate(KEY_SHOW_TREE_PLANTING_GOAL_COMPLETED, false)
    override var lastTreePlantingValue by IntDelegate(KEY_LAST_TREE_PLANTING_VALUE, 0)
    override var isCustomerSupport by BooleanDelegate(KEY_CUSTOMER_SUPPORT)
    override var isShowOnboarding by BooleanDelegate(KEY_SHOW_ONBOARDING)
    override var isFirstRun by BooleanDelegate(KEY_FIRST_RUN)
    override var isLocationEnabled by BooleanDelegate(KEY_LOCATION_ENABLED)
    override var isWeeklyReport by BooleanDelegate(KEY_WEEKLY_REPORT)
    /**
     * The ids of results already displayed are kept as a set. To add an id, a caller must read the
     * set, add to a copy and assign the whole set back, because the delegate only replaces the
     * stored set.
     */
    override var lotteryResultsDisplayed by LongSetDelegate(KEY_LOTTERY_RESULTS_DISPLAYED, emptySet())
    override var challengeResultsDisplayed by LongSetDelegate(KEY_CHALLENGE_RESULTS_DISPLAYED, emptySet())

    // The stored token is returned without any line breaks.
    override var authenticationToken: String
        get() = Regex("\\r\\n|\\r|\\n").replace(_authenticationToken, "")
        set(value) {
            // Stores the value unchanged, line breaks included. The getter strips them on every
            // read, so the stored string and the returned string can differ. Example: setting
            // "ab\r\ncd\n" stores exactly that string and reads back as "abcd".
            _authenticationToken = value
        }

    /**
     * Each key string names a stored entry. Renaming a string leaves the old value orphaned in the
     * file, and the property reads its default again. Two properties with different types on the
     * same key make getX throw ClassCastException.
     */
    companion object {

        private const val KEY_LAST_UPDATE_CHECK = "last_update_check"
        private const val KEY_PREFERRED_WALLET_ID = "preferred_wallet_id"
        private const val KEY_INVITE_DISMISSED = "invite_dismissed"
        private const val KEY_REFEREE_ID = "referee_id"
        private const val KEY_USER_INITIAL = "user_initial"
        private const val KEY_LATEST_MOTION_TAG_ERROR_COUNT = "motion_tag_error_count"
        private const val KEY_LATEST_MOTION_TAG_ERROR = "motion_tag_last_error"
        private const val KEY_GOOGLE_FIT_LAST_SUBMISSION = "google_fit_last_submission"
        private const val KEY_MOTION_TAG_FIRST_TRANSMISSION_TIMESTAMP = "motion_tag_first_transmission"
        private const val KEY_MOTION_TAG_LAST_TRANSMISSION_TIMESTAMP = "motion_tag_last_transmission"
        private const val KEY_MOTION_TAG_TRANSMISSION_COUNT = "motion_tag_transmission_count"
        private const val KEY_IGNORE_BATTERY_OPTIMIZATION = "ignore_battery_optimizations_requested"
        private const val KEY_AUTO_DEFINE_JOURNEYS = "motion_tag_auto_define"
        private const val KEY_FUEL_TYPE_SET = "fuel_type_set"
        private const val KEY_CARPOOLING_SET = "carpooling_set"
        private const val KEY_DESCRIPTION_ENABLED = "DESCRIPTION_ENABLED"
        private const val KEY_PRIVACY_POLICY_ENABLED = "PRIVACY_POLICY_ENABLED"
        private const val KEY_TERMS_OF_SERVICE_ENABLED = "TERMS_OF_SERVICE_ENABLED"
        private const val KEY_FAQ_ENABLED = "FAQ_ENABLED"
        private const val KEY_DESCRIPTION = "DESCRIPTION"
        private const val KEY_PRIVACY_POLICY = "PRIVACY_POLICY"
        private const val KEY_TERMS_OF_SERVICE = "TERMS_OF_SERVICE"
        private const val KEY_FAQ = "FAQ"
        private const val KEY_UNDEFINED_JOURNEY_COUNT = "undefined_journey_count"
        private const val KEY_NEW_NOTIFICATIONS = "new_notifications"
        private const val KEY_POST_DRAFT = "post_draft_text"
        private const val KEY_PHOTO_DRAFT = "post_draft_image"
        private const val KEY_UNDEFINED_TUTORIAL_SHOWN = "undefined_tutorial_shown"
        private const val KEY_RATE_EACH = "rate_each"
        private const val KEY_RATED = "rated"
        private const val KEY_NEVER_RATE = "never_rate"
        private const val KEY_RATE_COUNT = "rate_actions_counter"
        private const val KEY_MOTION_TAG_USER_ID = "motion_tag_user_id"
        private const val KEY_MOTION_TAG_USER_TOKEN = "motion_tag_token"
        private const val KEY_HAS_TEAMS_TO_CHOOSE = "user_has_teams_to_choose"
        private const val KEY_FIRST_SYNC_FINISHED = "first_sync_finished"
        private const val KEY_VERSION_NEEDING_UPGRADE = "version_needing_upgrade"
        private const val KEY_SHOWN_GARMIN_CYCLING = "garmin_cycling_shown"
        private const val KEY_DAILY_DISTANCE_NOTIFICATION_LAST_TRIGGERED = "daily_distance_notification_last_triggered"
        private const val KEY_WEEKLY_DISTANCE_NOTIFICATION_LAST_TRIGGERED = "weekly_distance_notification_last_triggered"
        private const val KEY_UNLOCKED_VOUCHERS = "unlocked_vouchers"
        private const val KEY_UNLOCKED_LOTS = "unlocked_lots"
        private const val KEY_FIRST_CASHDONATION_MILESTONE_REACHED = "first_cashdonation_milestone_reached"
        private const val KEY_MAX_DONATION_REACHED = "max_donation_reached"
        private const val KEY_MAX_DONATION_NOTIFIED = "max_donation_notified"
        private const val KEY_HALF_DONATION_REACHED = "half_donation_reached"
        private const val KEY_HALF_DONATION_NOTIFIED = "half_donation_notified"
        private const val KEY_NEW_RECOINS_EARNED = "new_recoins_earned"
        private const val KEY_FIRST_TREE_PLANTED = "first_tree_planted"
        private const val KEY_NEW_TREES_PLANTED = "new_trees_planted"
        private const val KEY_NEW_VOUCHERS = "new_vouchers"
        private const val KEY_NEW_LOTS = "new_lots"
        private const val KEY_DAILY_NOTIFICATION_LAST_TRIGGERED = "daily_notification_last_triggered"
        private const val KEY_PERMISSION_LOCATION_DENIED = "permission_location_denied"
        private const val KEY_CHALLENGE_SETTINGS_SHOWN = "challenge_settings_shown"
        private const val KEY_ANALYTICS_ENABLED = "google_analytics_enabled"
        private const val KEY_AUTHENTICATION_TOKEN_INVALID = "authentication_token_invalid"
        private const val KEY_MANUAL_TRACKING = "manual_tracking_running"
        private const val KEY_NOTIFICATION_ENABLED = "notification_enabled"
        private const val KEY_ONBOARDING_FINISHED = "first_entrance"
        private const val KEY_PERSONAL_DAILY_NOTIFICATION_CHECKED = "personal_daily_notification_checked"
        private const val KEY_PERSONAL_WEEKLY_NOTIFICATION_CHECKED = "personal_weekly_notification_checked"
        private const val KEY_PERSONAL_MONTHLY_NOTIFICATION_CHECKED = "personal_monthly_notification_checked"
        private const val KEY_DAILY_NOTIFICATION_CHECKED = "daily_notification_checked"
        private const val KEY_WEEKLY_NOTIFICATION_CHECKED = "weekly_notification_checked"
        private const val KEY_MONTHLY_NOTIFICATION_CHECKED = "mothly_notification_checked"
        private const val KEY_TREE_NOTIFICATION_CHECKED = "tree_notification_checked"
        private const val KEY_DONATION_NOTIFICATION_CHECKED = "donation_notification_checked"
        private const val KEY_CHALLENGE_NOTIFICATION_CHECKED = "challenge_notification_checked"
        private const val KEY_COMMUNITY_NOTIFICATION_CHECKED = "community_notification_checked"
        private const val KEY_MARKETPLACE_NOTIFICATION_CHECKED = "marketplace_notification_checked"
        private const val KEY_RECOGNITION_NOTIFICATION_CHECKED = "recognition_notification_checked"
        private const val KEY_REFERRAL_NOTIFICATION_CHECKED = "user_referral_notification_checked"
        private const val KEY_ADMIN_NOTIFICATION_CHECKED = "admin_notification_checked"
        private const val KEY_TREE_NOTIFICATION_ENABLED = "tree_notification_enabled"
        private const val KEY_DONATION_NOTIFICATION_ENABLED = "donation_notification_enabled"
        private const val KEY_CHALLENGE_NOTIFICATION_ENABLED = "challenge_notification_enabled"
        private const val KEY_COMMUNITY_NOTIFICATION_ENABLED = "community_notification_enabled"
        private const val KEY_MARKETPLACE_NOTIFICATION_ENABLED = "marketplace_notification_enabled"
        private const val KEY_RECOGNITION_NOTIFICATION_ENABLED = "recognition_notification_enabled"
        private const val KEY_REFERRAL_NOTIFICATION_ENABLED = "user_referral_notification_enabled"
        private const val KEY_REDOWNLOADING_SUMMARIES = "redownloading_summaries"
        private const val KEY_VISIBILITY_ENABLED = "visibility_enabled"
        private const val KEY_WEARABLES_FIRST_LAUNCH = "wearables_first_launch"
        private const val KEY_LOGOUT_MESSAGE_DISPLAYED = "logout_message_displayed"
        private const val KEY_SAVE_BATTERY = "save_battery"
        private const val KEY_IS_PICKING_LOCATION = "is_picking_location"
        private const val KEY_IS_SEEN_SWITCH_TRACKING_SOURCE = "switch_tracking_source_shown"
        private const val KEY_USER_WANTS_MILES = "user_wants_miles"
        private const val KEY_USER_WANTS_POUNDS = "user_wants_pounds"
        private const val KEY_WEAK_GPS_PROMPT_SHOWN = "weak_gps_prompt_shown"
        private const val KEY_LAST_VERSION_NAME = "last_version_name"
        private const val KEY_MANUAL_TRACKING_ACTIVITY = "manual_tracking_activity"
        private const val KEY_GARMIN_REQUEST_TOKEN = "garmin_request_token"
        private const val KEY_GARMIN_REQUEST_SECRET = "garmin_request_secret"
        private const val KEY_LAST_GARMIN_CODE = "last_garmin_code"
        private const val KEY_LAST_FITBIT_CODE = "last_fitbit_code"
        private const val KEY_LAST_MISFIT_CODE = "last_misfit_code"
        private const val KEY_LAST_RUNTASTIC_CODE = "last_runtastic_code"
        private const val KEY_UNIQUE_USER_ID = "unique_user_id"
        private const val KEY_AUTHENTICATION_TOKEN = "auth_token"
        private const val KEY_LAST_VERSION_CODE = "last_version_code"
        private const val KEY_STEPS_GOAL = "steps_goal"
        private const val KEY_CHALLENGE_TREES = "n_trees_life_time"
        private const val KEY_LATEST_KNOWN_CO2_BALANCE = "latest_known_co2_balance"
        private const val KEY_LAST_CHARITY_ID = "last_donation_id"
        private const val KEY_SHOW_CHARITY_USER_GOAL = "donation_show_user_goal"
        private const val KEY_SHOW_CHARITY_HALF_GOAL = "donation_show_half_goal"
        private const val KEY_SHOW_CHARITY_GOAL_COMPLETED = "donation_show_goal_completed"
        private const val KEY_SHOW_TREE_PLANTING_FIRST = "tree_planting_show_first"
        private const val KEY_SHOW_TREE_PLANTING_HALF_GOAL = "tree_planting_half_goal"
        private const val KEY_SHOW_TREE_PLANTING_GOAL_COMPLETED = "tree_planting_goal_completed"
        private const val KEY_LAST_TREE_PLANTING_VALUE = "last_tree_planting_value"
        private const val KEY_LOTTERY_RESULTS_DISPLAYED = "lot_results_displayed"
        private const val KEY_CHALLENGE_RESULTS_DISPLAYED = "challenge_results_displayed"
        /**
         * This key has no delegate. It is used only by areStepsLoaded and markStepsLoaded.
         */
        private const val KEY_STEPS_LOADED = "steps_loaded"
        private const val KEY_CUSTOMER_SUPPORT = "customer_support"
        private const val KEY_SHOW_ONBOARDING = "show_onboarding"
        private const val KEY_FIRST_RUN = "first_run"
        private const val KEY_LOCATION_ENABLED = "location_enabled"
        private const val KEY_WEEKLY_REPORT = "weekly_report"
    }

    /**
     * Removes every key in the main file, so each delegate returns its default again. For example,
     * firstSyncFinished reads true, lastVersionCode reads 224, and the nullable flags read null.
     * The tracking preferences file is a separate file and keeps its values. apply makes the
     * in-memory clear visible at once and writes to disk later.
     */
    override fun clear() {
        sharedPreferences
            .edit()
            .clear()
            .apply()
    }

    /**
     * Reads false until markStepsLoaded has run. It reads false again after clear().
     */
    override fun areStepsLoaded(): Boolean {
        return sharedPreferences.getBoolean(KEY_STEPS_LOADED, false)
    }

    /**
     * Sets the flag only to true. Nothing here sets it back to false apart from clear().
     */
    override fun markStepsLoaded() {
        sharedPreferences.edit().putBoolean(KEY_STEPS_LOADED, true).apply()
    }

    // Stores a new charity id and resets the charity goal dialogs when the id changes.
    override fun setLastLoginTime(lastLoginTime: Long) {
        // Positive values only: 0 and negatives are ignored. Example: with the stored id at its
        // default of -1, a call with 42 stores 42 and resets all three shown flags to false. A
        // second call with 42 does nothing, and a later call with 43 resets the flags again. Each
        // assignment is a separate apply.
        if (lastLoginTime > 0 && lastLoginTime != lastCharityId) {
            lastCharityId = lastLoginTime
            hasShownCharityGoalCompleted = false
            hasShownCharityHalfGoal = false
            hasShownCharityUserGoal = false
        }
    }

    // Returns the default while the key has never been written, null may be stored by removing the key.
    class NullableBooleanDelegate(
        private val key: String,
        private val default: Boolean? = null,
        private val commitImmediately: Boolean = false
    ) {
        /**
         * Checks contains first because getBoolean cannot report absence. Without this check, a
         * missing key and a stored false would look the same.
         */
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Boolean? {
            return if (!preferencesService.sharedPreferences.contains(key)) {
                default
            } else {
                // The false here is never returned for a missing key, because the contains check
                // above has already handled that case. It only satisfies getBoolean's signature.
                preferencesService.sharedPreferences.getBoolean(key, false)
            }
        }

        /**
         * The annotation silences the lint warning about calling commit, which is used on purpose
         * when commitImmediately is set.
         */
        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Boolean?) {
            val editor = preferencesService.sharedPreferences.edit()
            if (value != null) {
                editor.putBoolean(key, value)
            } else {
                // Removing the key makes the next read fall back to default. Every property
                // declared here passes null as default, so writing null reads back as null.
                editor.remove(key)
            }
            // commit blocks until the change is on disk and returns a success flag, which is
            // ignored here. apply updates memory at once and writes in the background. With both
            // calls, later reads in the process see the new value immediately.
            if (commitImmediately) {
                editor.commit()
            } else {
                editor.apply()
            }
        }
    }

    /**
     * A missing key reads as default. A stored value equal to the default therefore cannot be told
     * apart from an unwritten one. Use NullableBooleanDelegate when that difference matters.
     */
    class BooleanDelegate(
        private val key: String,
        private val default: Boolean = false,
        private val commitImmediately: Boolean = false
    ) {
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Boolean {
            return preferencesService.sharedPreferences.getBoolean(key, default)
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Boolean) {
            if (commitImmediately) {
                preferencesService.sharedPreferences.edit().putBoolean(key, value).commit()
            } else {
                preferencesService.sharedPreferences.edit().putBoolean(key, value).apply()
            }
        }
    }

    /**
     * Behaves like BooleanDelegate but for Int values. The read falls back to the constructor
     * default, and the write mode follows commitImmediately. A non-Int value under the key makes
     * getInt throw ClassCastException.
     */
    class IntDelegate(
        private val key: String,
        private val default: Int,
        private val commitImmediately: Boolean = false
    ) {
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Int {
            return preferencesService.sharedPreferences.getInt(key, default)
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Int) {
            if (commitImmediately) {
                preferencesService.sharedPreferences.edit().putInt(key, value).commit()
            } else {
                preferencesService.sharedPreferences.edit().putInt(key, value).apply()
            }
        }
    }

    /**
     * Same pattern for Float values. The only user in this class is latestKnownCo2Balance.
     */
    class FloatDelegate(
        private val key: String,
        private val default: Float,
        private val commitImmediately: Boolean = false
    ) {
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Float {
            return preferencesService.sharedPreferences.getFloat(key, default)
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Float) {
            if (commitImmediately) {
                preferencesService.sharedPreferences.edit().putFloat(key, value).commit()
            } else {
                preferencesService.sharedPreferences.edit().putFloat(key, value).apply()
            }
        }
    }

    /**
     * Same pattern for Long values. These back the timestamp fields and the id fields, whose
     * defaults are 0 or -1.
     */
    class LongDelegate(
        private val key: String,
        private val default: Long,
        private val commitImmediately: Boolean = false
    ) {
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Long {
            return preferencesService.sharedPreferences.getLong(key, default)
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Long) {
            if (commitImmediately) {
                preferencesService.sharedPreferences.edit().putLong(key, value).commit()
            } else {
                preferencesService.sharedPreferences.edit().putLong(key, value).apply()
            }
        }
    }

    // The ids are stored as a string set.
    class LongSetDelegate(
        private val key: String,
        private val default: Set<Long>,
        private val commitImmediately: Boolean = false
    ) {
        /**
         * Each read converts to and from strings, so every access costs an allocation proportional
         * to the set size.
         */
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): Set<Long> {
            // The default Long set is converted to strings so that getStringSet can return it when
            // the key is missing. The elvis operator covers a null result and turns it into an
            // empty set.
            val stored = preferencesService.sharedPreferences.getStringSet(key, default.map { it.toString() }.toSet())
                ?: emptySet()
            // Every stored string must parse as a Long. A non-numeric entry makes toLong throw
            // NumberFormatException and the whole read fails.
            return stored.map { it.toLong() }.toSet()
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: Set<Long>) {
            if (commitImmediately) {
                // A new string set is built on each write, so the set the caller passed in is
                // never held by SharedPreferences. An empty set is stored as an empty entry, not
                // removed.
                preferencesService.sharedPreferences.edit().putStringSet(key, value.map { it.toString() }.toSet()).commit()
            } else {
                preferencesService.sharedPreferences.edit().putStringSet(key, value.map { it.toString() }.toSet()).apply()
            }
        }
    }

    /**
     * Default values for Strings are usually "" here, so an empty string and a missing key read
     * the same.
     */
    class StringDelegate(
        private val key: String,
        private val default: String,
        private val commitImmediately: Boolean = false
    ) {
        operator fun getValue(preferencesService: PreferencesService, property: KProperty<*>): String {
            // getString is declared nullable. The elvis operator falls back to default and keeps
            // the property's type as non-null String.
            return preferencesService.sharedPreferences.getString(key, default) ?: default
        }

        @SuppressLint("ApplySharedPref")
        operator fun setValue(preferencesService: PreferencesService, property: KProperty<*>, value: String) {
            if (commitImmediately) {
                preferencesService.sharedPreferences.edit().putString(key, value).commit()
            } else {
                preferencesService.sharedPreferences.edit().putString(key, value).apply()
            }
        }
    }

    // stats: the home wheel's reads. isTrackingEnabled reads the state TrackingService stores by
    // ordinal in its own preferences file; activityCode is the tracked type, manualTrackingActivity.
    override var isFitnessSyncActive by BooleanDelegate("fitness_sync_active")
    /**
     * Uses the same key and default as manualTrackingActivity, so a write through either property
     * is read back by the other.
     */
    override var activityCode by IntDelegate(KEY_MANUAL_TRACKING_ACTIVITY, -1)
    /**
     * This is a second, separate file from sharedPreferences. clear() does not reach it, and no
     * property in this class writes to it.
     */
    private val trackingPreferences: SharedPreferences =
        context.getSharedPreferences("com.zenrania.changers.tracking", Context.MODE_PRIVATE)
    /**
     * A missing key reads as 0, which counts as enabled only if TRACKING is the enum's first
     * constant. Reordering TrackingState's constants changes what the stored integers mean.
     */
    override fun isTrackingEnabled(): Boolean =
        trackingPreferences.getInt("tracking_status", 0) == com.zenrania.changers.tracking.service.TrackingState.TRACKING.ordinal
}
