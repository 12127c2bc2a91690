/*
 * Declares the app's persisted settings as typed members, alongside the SharedPreferences that
 * holds them. Callers read and assign them as ordinary properties. How each member maps to a key,
 * and what it returns before it is first set, is decided by the implementing class. A few pieces
 * of state are exposed as functions instead of properties, which limits what callers can change
 * through this interface.
 */
package com.zenrania.changers.data.local.prefs

import android.content.SharedPreferences

/**
 * The settings PreferencesService keeps, each under its own key in its SharedPreferences file.
 * UserPreferences extends this: its older accessor names are default methods over these members.
 * (A Kotlin property cannot override a Java getter, so the members stand in a Kotlin interface.)
 */
interface StoredPreferences {
    /**
     * The store behind the members. It is exposed on the interface, so callers can also use it
     * directly beside the typed accessors.
     */
    val sharedPreferences: SharedPreferences
    var lastUpdateCheck: Long
    var preferredWalletId: Long
    var inviteDismissed: Long
    var refereeId: String
    var userInitial: String
    var solvaRenErrorCount: Int
    var solvaRenLastError: String
    var googleFitLastSubmission: Long
    var solvaRenFirstTransmission: String
    var solvaRenLastTransmission: String
    var solvaRenTransmissionCount: Int
    var ignoreBatteryOptimizationsRequested: Boolean
    /**
     * Nullable, unlike most flags here, so every reader must handle null as well as true and
     * false.
     */
    var autoDefineJourneys: Boolean?
    var isFuelTypeSet: Boolean
    var isCarpoolingSet: Boolean
    /**
     * This and the next three enabled flags are nullable too, while the matching text members
     * below are non-null Strings.
     */
    var descriptionEnabled: Boolean?
    var privacyPolicyEnabled: Boolean?
    var termsOfServiceEnabled: Boolean?
    var faqEnabled: Boolean?
    var description: String
    var privacyPolicy: String
    var termsOfService: String
    var faq: String
    var undefinedCount: Int
    var newNotifications: Int
    var postDraftText: String
    var postDraftImage: String
    var undefinedTutorialShown: Boolean
    var ratedVersion: Int
    var rated: Boolean
    var neverRate: Boolean
    var rateActionsCounter: Int
    var solvaRenUserId: String
    var solvaRenToken: String
    var userHasTeamsToChoose: Boolean
    var firstSyncFinished: Boolean
    var versionNeedingUpgrade: Int
    var garminCyclingPromptShown: Boolean
    var firstCashMilestoneReached: Boolean
    var maxDonationReached: Boolean
    var maxDonationNotified: Boolean
    var halfDonationReached: Boolean
    var halfDonationNotified: Boolean
    var firstTreePlanted: Boolean
    var newTreesPlanted: Int
    var challengeSettingsShown: Boolean
    var isAnalyticsEnabled: Boolean
    var isAuthenticationTokenInvalid: Boolean
    var isManualTracking: Boolean
    var isNotificationEnabled: Boolean
    var isOnboardingFinished: Boolean
    var isPersonalDailyNotificationChecked: Boolean
    var isPersonalWeeklyNotificationChecked: Boolean
    var isPersonalMonthlyNotificationChecked: Boolean
    var isDailyNotificationChecked: Boolean
    var isWeeklyNotificationChecked: Boolean
    var isMonthlyNotificationChecked: Boolean
    var isTreeNotificationChecked: Boolean
    var isDonationNotificationChecked: Boolean
    var isChallengeNotificationChecked: Boolean
    var isCommunityNotificationChecked: Boolean
    var isMarketplaceNotificationChecked: Boolean
    var isRecognitionNotificationChecked: Boolean
    var isUserReferralNotificationChecked: Boolean
    var isTreeNotificationEnabled: Boolean
    var isDonationNotificationEnabled: Boolean
    var isChallengeNotificationEnabled: Boolean
    var isCommunityNotificationEnabled: Boolean
    var isMarketplaceNotificationEnabled: Boolean
    var isRecognitionNotificationEnabled: Boolean
    var isReferralNotificationEnabled: Boolean
    var isPickingLocation: Boolean
    var switchTrackingSourceShown: Boolean
    var userWantsMiles: Boolean
    var userWantsPounds: Boolean
    var weakGpsPromptShown: Boolean
    var lastVersionName: String
    var manualTrackingActivity: Int
    var garminRequestToken: String
    var garminRequestSecret: String
    var lastGarminCode: String
    var lastFitbitCode: String
    var lastMisfitCode: String
    var lastRuntasticCode: String
    var uuid: String
    var lastVersionCode: Int
    var stepsGoal: Int
    var challengeTrees: Int
    var latestKnownCo2Balance: Float
    var hasShownCharityUserGoal: Boolean
    var hasShownCharityHalfGoal: Boolean
    var hasShownCharityGoalCompleted: Boolean
    var hasShowTreePlantingFirst: Boolean
    var hasShowTreePlantingHalfGoal: Boolean
    var hasShowTreePlantingGoalCompleted: Boolean
    var lastTreePlantingValue: Int
    /**
     * These members hold sets of Long ids. SharedPreferences itself stores only string sets, so
     * the implementing class has to convert in both directions.
     */
    var lotteryResultsDisplayed: Set<Long>
    var challengeResultsDisplayed: Set<Long>
    var authenticationToken: String
    var isCustomerSupport: Boolean
    var isShowOnboarding: Boolean
    var isFirstRun: Boolean
    var isLocationEnabled: Boolean
    var isWeeklyReport: Boolean
    var lastCharityId: Long
    /**
     * These two functions take the place of a var. Callers can check the flag and set it, but
     * cannot clear it through this interface.
     */
    fun areStepsLoaded(): Boolean
    fun markStepsLoaded()

    // stats: read by the step counter listener and the home wheel
    var isRedownloadingSummaries: Boolean
    var isFitnessSyncActive: Boolean
    var activityCode: Int
    /**
     * A function with no setter, so this interface gives callers no way to assign it directly.
     */
    fun isTrackingEnabled(): Boolean
}
