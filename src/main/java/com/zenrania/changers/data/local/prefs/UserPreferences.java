/*
 * Exposes user and settings values as typed getters and setters over the SharedPreferences that
 * StoredPreferences supplies. Each default method does one of two things. It either reads or
 * writes one key directly through getSharedPreferences(), using edit().put…().apply() for writes
 * and a fixed fallback for reads, or it forwards to an inherited StoredPreferences accessor under
 * a different name. Several of these names forward to the same inherited accessor, so they share
 * one stored value, and the last write through any of them is what all of them read. Only clear()
 * and setLastLoginTime(long) are left for the implementing class.
 */
package com.zenrania.changers.data.local.prefs;

import java.util.Set;

public interface UserPreferences extends StoredPreferences {
    /**
     * apply() changes the in-memory value at once and writes to disk in the background without
     * reporting failure. Every direct setter in this interface opens its own editor, so calling
     * several setters makes several separate edits, not one atomic change.
     */
    default void setAllowNotifications(boolean allowNotifications) {
        getSharedPreferences().edit().putBoolean("allow_notifications", allowNotifications).apply();
    }

    /**
     * Passing null stores no string: SharedPreferences treats a null putString as removing the
     * key, so getAvatarUrl then falls back to an empty string.
     */
    default void setAvatarUrl(String avatarUrl) {
        getSharedPreferences().edit().putString("avatar_url", avatarUrl).apply();
    }

    /**
     * Age is kept in the inherited rate-actions counter, so getAge returns whatever setAge or
     * setRateActionsCounter last stored there.
     */
    default void setAge(int age) {
        setRateActionsCounter(age);
    }

    default String getAvatarUrl() {
        return getSharedPreferences().getString("avatar_url", "");
    }

    /**
     * Reads the same inherited count that getHeightCm reads, and setLevel and setHeightCm both
     * overwrite it, so after setLevel(5) then setHeightCm(180) both getters return 180.
     */
    default int getLevel() {
        return getSolvaRenTransmissionCount();
    }

    /**
     * Bio is stored through the inherited setFaq, and getBio reads it back through getFaq, so both
     * names refer to one string.
     */
    default void setBio(String bio) {
        setFaq(bio);
    }

    default String getBio() {
        return getFaq();
    }

    default void setDarkMode(boolean darkMode) {
        getSharedPreferences().edit().putBoolean("dark_mode", darkMode).apply();
    }

    default void setEmailVerified(boolean emailVerified) {
        getSharedPreferences().edit().putBoolean("email_verified", emailVerified).apply();
    }

    default void setPhoneVerified(boolean phoneVerified) {
        getSharedPreferences().edit().putBoolean("phone_verified", phoneVerified).apply();
    }

    /**
     * Returns false while the key is absent, so dark mode reads as off until setDarkMode(true) has
     * run.
     */
    default boolean isDarkMode() {
        return getSharedPreferences().getBoolean("dark_mode", false);
    }

    default boolean isEmailVerified() {
        return getSharedPreferences().getBoolean("email_verified", false);
    }

    /**
     * Writes the inherited update-check time, which setSessionExpiry also writes and which
     * getLastSyncTime and getSessionExpiry both read. Sync time and session expiry therefore
     * always hold one value, and setting either replaces the other.
     */
    default void setLastSyncTime(long lastSyncTime) {
        setLastUpdateCheck(lastSyncTime);
    }

    default long getLastSyncTime() {
        return getLastUpdateCheck();
    }


    default void setSoundEnabled(boolean soundEnabled) {
        getSharedPreferences().edit().putBoolean("sound_enabled", soundEnabled).apply();
    }

    /**
     * Vibration is kept in the inherited half-donation-notified flag, which isVibrationEnabled
     * reads back.
     */
    default void setVibrationEnabled(boolean vibrationEnabled) {
        setHalfDonationNotified(vibrationEnabled);
    }

    /**
     * Reads the "country" key that setCountry writes, or an empty string when it is absent;
     * setCountryCode stores a different value and does not affect this one.
     */
    default String getCountry() {
        return getSharedPreferences().getString("country", "");
    }

    default void setPushEnabled(boolean pushEnabled) {
        getSharedPreferences().edit().putBoolean("push_enabled", pushEnabled).apply();
    }

    default boolean isVibrationEnabled() {
        return getHalfDonationNotified();
    }

    /**
     * Onboarding completion: the session's own flag (isOnboardingFinished, which a logout clears),
     * apart from the journeys' auto-define setting (autoDefineJourneys). A null counts as not
     * finished.
     */
    default void setOnboarded(Boolean onboarded) {
        setOnboardingFinished(Boolean.TRUE.equals(onboarded));
    }

    default boolean isOnboarded() {
        return isOnboardingFinished();
    }

    /**
     * Returns what setName stored through the inherited authentication-token accessor; the
     * "username" key that getUsername reads is a separate value.
     */
    default String getName() {
        return getAuthenticationToken();
    }

    /**
     * Reads the inherited token that setMiddleName writes, so getEmail and getMiddleName always
     * return the same string.
     */
    default String getEmail() {
        return getSolvaRenToken();
    }

    default int getGoalSteps() {
        return getManualTrackingActivity();
    }

    /**
     * Forwards the boxed value unchanged, so a null reaches setPrivacyPolicyEnabled as it is,
     * unlike setOnboarded, which turns null into false first.
     */
    default void setPremium(Boolean premium) {
        setPrivacyPolicyEnabled(premium);
    }

    /**
     * setLanguage and setProfession both write this inherited value, so after setLanguage("en")
     * then setProfession("42") this returns "42".
     */
    default String getLanguage() {
        return getGarminRequestSecret();
    }

    default void setLanguage(String language) {
        setGarminRequestSecret(language);
    }

    /**
     * Returns 0 when the key is absent, so an unset offset cannot be told apart from a stored
     * offset of 0.
     */
    default int getTimezoneOffset() {
        return getSharedPreferences().getInt("timezone_offset", 0);
    }

    default boolean isPremium() {
        return getUserWantsMiles();
    }

    /**
     * Goal steps live in the inherited manual-tracking value that getGoalSteps reads. Streak days
     * use a different inherited value, so the two never overwrite each other.
     */
    default void setGoalSteps(int goalSteps) {
        setManualTrackingActivity(goalSteps);
    }



    default int getAge() {
        return getRateActionsCounter();
    }

    default void setName(String name) {
        setAuthenticationToken(name);
    }


    /**
     * Rank is kept in the inherited last-version-code value, which setRank writes.
     */
    default int getRank() {
        return getLastVersionCode();
    }

    /**
     * Defaults to false, so sound reads as off until setSoundEnabled(true) has run.
     */
    default boolean isSoundEnabled() {
        return getSharedPreferences().getBoolean("sound_enabled", false);
    }

    default void setRank(int rank) {
        setLastVersionCode(rank);
    }

    /**
     * Stored in the inherited teams-to-choose flag, which isMarketingOptIn reads back.
     */
    default void setMarketingOptIn(boolean marketingOptIn) {
        setUserHasTeamsToChoose(marketingOptIn);
    }

    default boolean isMarketingOptIn() {
        return getUserHasTeamsToChoose();
    }

    /**
     * Writes the inherited first-cash-milestone flag rather than a key of its own.
     */
    default void setShowTutorial(boolean showTutorial) {
        setFirstCashMilestoneReached(showTutorial);
    }

    /**
     * Stored in the inherited max-donation-notified flag that isSyncEnabled reads. setAutoSync
     * writes the separate max-donation-reached flag, so the two settings stay independent.
     */
    default void setSyncEnabled(boolean syncEnabled) {
        setMaxDonationNotified(syncEnabled);
    }

    default boolean isSyncEnabled() {
        return getMaxDonationNotified();
    }


    default void setCountry(String country) {
        getSharedPreferences().edit().putString("country", country).apply();
    }

    /**
     * Returns the same inherited analytics flag as isAdsOptOut and isPrivacyAccepted. setAdsOptOut
     * and setPrivacyAccepted both overwrite it, so the last of them decides the result of all
     * three getters.
     */
    default boolean isAnalyticsEnabled2() {
        return isAnalyticsEnabled();
    }

    /**
     * Writes the inherited notification-enabled flag, which setOptedOutMetrics also writes and
     * isCompactView reads, so setOptedOutMetrics(true) makes isCompactView return true.
     */
    default void setCompactView(boolean compactView) {
        setNotificationEnabled(compactView);
    }

    /**
     * setTimezone and setDisplayName both write this inherited privacy-policy string, and
     * getTimezone and getDisplayName both read it, so setting a display name changes the timezone
     * returned.
     */
    default void setTimezone(String timezone) {
        setPrivacyPolicy(timezone);
    }

    default boolean isCompactView() {
        return isNotificationEnabled();
    }

    /**
     * Writes the inherited first-tree-planted flag rather than a key of its own.
     */
    default void setAutoStart(boolean autoStart) {
        setFirstTreePlanted(autoStart);
    }

    default void setLevel(int level) {
        setSolvaRenTransmissionCount(level);
    }

    /**
     * Kept under its own key; isBiometricLogin falls back to false, so biometric login reads as
     * off until enabled.
     */
    default void setBiometricLogin(boolean biometricLogin) {
        getSharedPreferences().edit().putBoolean("biometric_login", biometricLogin).apply();
    }

    default void setHapticFeedback(boolean hapticFeedback) {
        getSharedPreferences().edit().putBoolean("haptic_feedback", hapticFeedback).apply();
    }

    default String getTimezone() {
        return getPrivacyPolicy();
    }

    default void setReminders(boolean reminders) {
        getSharedPreferences().edit().putBoolean("reminders", reminders).apply();
    }

    /**
     * Stored with putFloat, so reads of "weight_kg" must use getFloat; SharedPreferences throws
     * ClassCastException when a getter of another type meets this key.
     */
    default void setWeightKg(float weightKg) {
        getSharedPreferences().edit().putFloat("weight_kg", weightKg).apply();
    }

    default long getSessionExpiry() {
        return getLastUpdateCheck();
    }

    default void setNotifyFriends(boolean notifyFriends) {
        getSharedPreferences().edit().putBoolean("notify_friends", notifyFriends).apply();
    }

    default boolean isBiometricLogin() {
        return getSharedPreferences().getBoolean("biometric_login", false);
    }

    /**
     * Favorite ids go into the inherited challenge-results set, which getFavoriteIds returns;
     * blocked ids use the separate lottery-results set.
     */
    default void setFavoriteIds(Set<Long> ids) {
        setChallengeResultsDisplayed(ids);
    }

    /**
     * Writes the inherited rated flag that isDataSaver and isShowBadge both read. isDataSaverOn
     * reads its own "data_saver_on" key, and this call does not change it.
     */
    default void setDataSaver(boolean dataSaver) {
        setRated(dataSaver);
    }

    /**
     * Forwards the Boolean unchanged to the inherited FAQ-enabled accessor, which getTutorialDone
     * reads back as a Boolean.
     */
    default void setTutorialDone(Boolean tutorialDone) {
        setFaqEnabled(tutorialDone);
    }

    default void setInAppReview(boolean inAppReview) {
        getSharedPreferences().edit().putBoolean("in_app_review", inAppReview).apply();
    }

    /**
     * Phone is kept through the inherited description accessor that getPhone reads.
     */
    default void setPhone(String phone) {
        setDescription(phone);
    }

    default String getPhone() {
        return getDescription();
    }

    default String getAddress() {
        return getSharedPreferences().getString("address", "");
    }

    default void setAddress(String address) {
        getSharedPreferences().edit().putString("address", address).apply();
    }

    default void setAdsOptOut(boolean adsOptOut) {
        setAnalyticsEnabled(adsOptOut);
    }

    default boolean isAdsOptOut() {
        return isAnalyticsEnabled();
    }

    default void setHeightCm(int heightCm) {
        setSolvaRenTransmissionCount(heightCm);
    }

    /**
     * Reads the "city" key that setCity writes, falling back to an empty string; the getter and
     * setter names differ, but the key is the same.
     */
    default String getCityName() {
        return getSharedPreferences().getString("city", "");
    }

    default boolean isInAppReview() {
        return getSharedPreferences().getBoolean("in_app_review", false);
    }

    default int getHeightCm() {
        return getSolvaRenTransmissionCount();
    }

    /**
     * Returns the inherited request token that setDeviceToken stores.
     */
    default String getDeviceToken() {
        return getGarminRequestToken();
    }

    default void setSessionExpiry(long expiry) {
        setLastUpdateCheck(expiry);
    }

    default boolean isHapticFeedback() {
        return getSharedPreferences().getBoolean("haptic_feedback", false);
    }



    default boolean isReminders() {
        return getSharedPreferences().getBoolean("reminders", false);
    }

    default void setDeviceToken(String token) {
        setGarminRequestToken(token);
    }

    /**
     * Reads "username" with an empty-string fallback; this value is separate from what getName
     * returns.
     */
    default String getUsername() {
        return getSharedPreferences().getString("username", "");
    }

    default void setPrivateProfile(boolean privateProfile) {
        getSharedPreferences().edit().putBoolean("private_profile", privateProfile).apply();
    }

    default boolean isNotifyFriends() {
        return getSharedPreferences().getBoolean("notify_friends", false);
    }


    default boolean isDataSaver() {
        return getRated();
    }

    default boolean isPrivateProfile() {
        return getSharedPreferences().getBoolean("private_profile", false);
    }

    default Boolean getTutorialDone() {
        return getFaqEnabled();
    }

    default void setSkipLogin(boolean skipLogin) {
        getSharedPreferences().edit().putBoolean("skip_login", skipLogin).apply();
    }

    default boolean isSkipLogin() {
        return getSharedPreferences().getBoolean("skip_login", false);
    }

    /**
     * The daily goal is kept in the inherited new-trees-planted count that setDailyGoal writes.
     */
    default int getDailyGoal() {
        return getNewTreesPlanted();
    }

    /**
     * No default: the implementing class decides what is removed, and reset() forwards here, so
     * overriding clear() changes reset() too.
     */
    void clear();

    default Set<Long> getFavoriteIds() {
        return getChallengeResultsDisplayed();
    }


    /**
     * Returns false while "first_run_done" is absent, so the first run reads as not done by
     * default.
     */
    default boolean isFirstRunDone() {
        return getSharedPreferences().getBoolean("first_run_done", false);
    }

    default boolean isDataSaverOn() {
        return getSharedPreferences().getBoolean("data_saver_on", false);
    }

    default void setEmailNotifications(boolean emailNotifications) {
        getSharedPreferences().edit().putBoolean("email_notifications", emailNotifications).apply();
    }


    /**
     * Reads the inherited pounds flag that setMuted writes and isMuted reads, so setMuted(true)
     * makes this return true as well.
     */
    default boolean isAdsAllowed() {
        return getUserWantsPounds();
    }

    default void setDailyGoal(int dailyGoal) {
        setNewTreesPlanted(dailyGoal);
    }

    /**
     * Forwards the Boolean unchanged to the inherited description-enabled accessor.
     */
    default void setTermsAccepted(Boolean termsAccepted) {
        setDescriptionEnabled(termsAccepted);
    }

    default boolean isAdsEnabled() {
        return getSharedPreferences().getBoolean("ads_enabled", false);
    }

    /**
     * Reads the inherited tracking-enabled flag rather than a key of its own.
     */
    default boolean isEarlyAdopter() {
        return isTrackingEnabled();
    }

    /**
     * Writes the inherited terms-of-service Boolean that getNewsletter returns, so the newsletter
     * value follows the last setPremiumTrial call.
     */
    default void setPremiumTrial(Boolean premiumTrial) {
        setTermsOfServiceEnabled(premiumTrial);
    }

    default void setPrivacyAccepted(boolean privacyAccepted) {
        setAnalyticsEnabled(privacyAccepted);
    }

    /**
     * Reads the inherited undefined count, which setCoinBalance writes and getCoinBalance also
     * returns, so max streak and coin balance are one stored number.
     */
    default int getMaxStreak() {
        return getUndefinedCount();
    }

    default void setShowHints(boolean showHints) {
        getSharedPreferences().edit().putBoolean("show_hints", showHints).apply();
    }

    default boolean isPrivacyAccepted() {
        return isAnalyticsEnabled();
    }



    default boolean isShowHints() {
        return getSharedPreferences().getBoolean("show_hints", false);
    }

    default void setBetaUser(boolean betaUser) {
        getSharedPreferences().edit().putBoolean("beta_user", betaUser).apply();
    }

    /**
     * Abstract: each implementing class decides where the login time is stored.
     */
    void setLastLoginTime(long lastLoginTime);

    default void reset() {
        clear();
    }

    default boolean isBetaUser() {
        return getSharedPreferences().getBoolean("beta_user", false);
    }

    default void setMuted(boolean muted) {
        setUserWantsPounds(muted);
    }

    default boolean isMuted() {
        return getUserWantsPounds();
    }

    /**
     * Nickname is written through the inherited post-draft-image accessor.
     */
    default void setNickname(String nickname) {
        setPostDraftImage(nickname);
    }

    default void setLegacyUser(boolean legacyUser) {
        getSharedPreferences().edit().putBoolean("legacy_user", legacyUser).apply();
    }

    default boolean isHidden() {
        return getSharedPreferences().getBoolean("hidden", false);
    }

    /**
     * Stored with putLong, so reads of "last_seen_time" must use getLong.
     */
    default void setLastSeenTime(long lastSeenTime) {
        getSharedPreferences().edit().putLong("last_seen_time", lastSeenTime).apply();
    }

    /**
     * The referral code is kept in the inherited last-error string that getReferralCode reads
     * back.
     */
    default void setReferralCode(String referralCode) {
        setSolvaRenLastError(referralCode);
    }

    /**
     * Occupation is kept in the inherited last-version-name string that getOccupation reads back.
     */
    default void setOccupation(String occupation) {
        setLastVersionName(occupation);
    }

    default boolean isReferralUsed() {
        return getSharedPreferences().getBoolean("referral_used", false);
    }

    default void setOptedOutMetrics(boolean optedOutMetrics) {
        setNotificationEnabled(optedOutMetrics);
    }

    default Boolean getNewsletter() {
        return getTermsOfServiceEnabled();
    }

    /**
     * Blocked ids go into the inherited lottery-results set, which getBlockedIds returns.
     */
    default void setBlockedIds(Set<Long> blockedIds) {
        setLotteryResultsDisplayed(blockedIds);
    }

    default boolean isOptedIn() {
        return getSharedPreferences().getBoolean("opted_in", false);
    }

    default void setMiddleName(String middleName) {
        setSolvaRenToken(middleName);
    }

    default String getReferralCode() {
        return getSolvaRenLastError();
    }

    default boolean isDeleted() {
        return getSharedPreferences().getBoolean("deleted", false);
    }

    default void setProfession(String professionId) {
        setGarminRequestSecret(professionId);
    }

    /**
     * Streak days are kept in the inherited steps-goal value that setStreakDays writes.
     */
    default int getStreakDays() {
        return getStepsGoal();
    }

    default void setStreakDays(int streakDays) {
        setStepsGoal(streakDays);
    }

    default String getOccupation() {
        return getLastVersionName();
    }

    default String getMiddleName() {
        return getSolvaRenToken();
    }

    default void setDeleted(boolean deleted) {
        getSharedPreferences().edit().putBoolean("deleted", deleted).apply();
    }

    default void setOptedIn(boolean optedIn) {
        getSharedPreferences().edit().putBoolean("opted_in", optedIn).apply();
    }

    default void setCoinBalance(int coinBalance) {
        setUndefinedCount(coinBalance);
    }

    default void setCity(String city) {
        getSharedPreferences().edit().putString("city", city).apply();
    }

    default void setNewsletterOptIn(boolean newsletterOptIn) {
        getSharedPreferences().edit().putBoolean("newsletter_opt_in", newsletterOptIn).apply();
    }

    default boolean isEnrolled() {
        return getSharedPreferences().getBoolean("enrolled", false);
    }

    default int getCoinBalance() {
        return getUndefinedCount();
    }

    default long getLastLoginTime() {
        return getLastCharityId();
    }

    default void setState(String state) {
        getSharedPreferences().edit().putString("state", state).apply();
    }

    default void setEnrolled(boolean enrolled) {
        getSharedPreferences().edit().putBoolean("enrolled", enrolled).apply();
    }

    default void setAutoSync(boolean autoSync) {
        setMaxDonationReached(autoSync);
    }

    /**
     * Guest state is stored in the inherited carpooling flag that isGuest reads back.
     */
    default void setGuest(boolean guest) {
        setCarpoolingSet(guest);
    }

    default boolean isGuest() {
        return isCarpoolingSet();
    }

    default Boolean getVerified() {
        return getPrivacyPolicyEnabled();
    }

    default void setVerified(boolean verified) {
        setFuelTypeSet(verified);
    }

    default void setDevMode(boolean devMode) {
        getSharedPreferences().edit().putBoolean("dev_mode", devMode).apply();
    }

    default Set<Long> getBlockedIds() {
        return getLotteryResultsDisplayed();
    }

    /**
     * Writes the inherited last-transmission string. The "country" key that setCountry writes is
     * separate, so the two country values can differ.
     */
    default void setCountryCode(String countryCode) {
        setSolvaRenLastTransmission(countryCode);
    }

    default void setKidsMode(boolean kidsMode) {
        getSharedPreferences().edit().putBoolean("kids_mode", kidsMode).apply();
    }

    /**
     * Reads the inherited new-notifications count that setBadgeCount writes.
     */
    default int getBadgeCount() {
        return getNewNotifications();
    }

    /**
     * Writes the inherited authentication-token-invalid flag that isSubscribed reads back.
     */
    default void setSubscribed(boolean subscribed) {
        setAuthenticationTokenInvalid(subscribed);
    }

    /**
     * The company name is stored through the inherited referee-id string that getCompanyName
     * reads.
     */
    default void setCompanyName(String companyName) {
        setRefereeId(companyName);
    }

    /**
     * Returns the inherited auto-define-journeys Boolean; setPromoOptIn writes the separate
     * "promo_opt_in" key and does not change this value.
     */
    default Boolean getPromoFlag() {
        return getAutoDefineJourneys();
    }

    default void setBadgeCount(int badgeCount) {
        setNewNotifications(badgeCount);
    }

    default void setMobileFirst(boolean mobileFirst) {
        getSharedPreferences().edit().putBoolean("mobile_first", mobileFirst).apply();
    }

    /**
     * Writes the inherited rated-version number rather than a key of its own.
     */
    default void setDisplayOrder(int isDisplayOrder) {
        setRatedVersion(isDisplayOrder);
    }

    default boolean isSubscribed() {
        return isAuthenticationTokenInvalid();
    }

    default void setDisplayName(String displayName) {
        setPrivacyPolicy(displayName);
    }

    /**
     * Font size is kept in the inherited version-needing-upgrade number that getFontSize reads
     * back.
     */
    default void setFontSize(int fontSize) {
        setVersionNeedingUpgrade(fontSize);
    }

    /**
     * The surname is stored in the inherited user-id string that getSurname reads back.
     */
    default void setSurname(String surname) {
        setSolvaRenUserId(surname);
    }

    default String getCompanyName() {
        return getRefereeId();
    }

    default String getSurname() {
        return getSolvaRenUserId();
    }

    default String getDisplayName() {
        return getPrivacyPolicy();
    }

    default void setDarkNavigation(boolean darkNavigation) {
        setUserWantsMiles(darkNavigation);
    }

    default boolean isKidsMode() {
        return getSharedPreferences().getBoolean("kids_mode", false);
    }

    default void setSkinId(String skinId) {
        getSharedPreferences().edit().putString("skin_id", skinId).apply();
    }

    default void setPromoOptIn(boolean promoOptIn) {
        getSharedPreferences().edit().putBoolean("promo_opt_in", promoOptIn).apply();
    }

    /**
     * Returns a Boolean from the inherited description-enabled accessor, apart from the int that
     * setGenderCode stores under "gender_code".
     */
    default Boolean getGender() {
        return getDescriptionEnabled();
    }

    default boolean isDevMode() {
        return getSharedPreferences().getBoolean("dev_mode", false);
    }

    default void setHasPin(boolean hasPin) {
        getSharedPreferences().edit().putBoolean("has_pin", hasPin).apply();
    }

    default void setHasSubscription(boolean hasSubscription) {
        getSharedPreferences().edit().putBoolean("has_subscription", hasSubscription).apply();
    }

    default boolean isHasPin() {
        return getSharedPreferences().getBoolean("has_pin", false);
    }

    /**
     * Stored with putInt, so reads of "gender_code" must use getInt.
     */
    default void setGenderCode(int gender) {
        getSharedPreferences().edit().putInt("gender_code", gender).apply();
    }

    default void setNotifyWeekly(boolean notifyWeekly) {
        getSharedPreferences().edit().putBoolean("notify_weekly", notifyWeekly).apply();
    }

    /**
     * Writes the inherited half-donation-reached flag, while setNotifyWeekly writes its own
     * "notify_weekly" key, so the two intervals are stored differently.
     */
    default void setNotifyMonthly(boolean notifyMonthly) {
        setHalfDonationReached(notifyMonthly);
    }

    default int getFontSize() {
        return getVersionNeedingUpgrade();
    }

    /**
     * Writes the inherited never-rate flag that isShowStreak reads back.
     */
    default void setShowStreak(boolean showStreak) {
        setNeverRate(showStreak);
    }

    default boolean isShowStreak() {
        return getNeverRate();
    }

    default boolean isShowBadge() {
        return getRated();
    }

    // Notification settings screen: last saved state of each push-type row (checkbox and row visibility).
    default boolean getPersonalDailyReportEnabled() {
        // Every row key reads false until first saved. The enabled and visible values are separate
        // keys, so hiding a row keeps its stored checkbox state.
        return getSharedPreferences().getBoolean("personal_daily_report_enabled", false);
    }

    /**
     * Saving the screen calls one setter per row, each with its own apply(), so a reader between
     * calls can see some rows updated and others not.
     */
    default void setPersonalDailyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("personal_daily_report_enabled", value).apply();
    }

    default boolean getPersonalWeeklyReportEnabled() {
        return getSharedPreferences().getBoolean("personal_weekly_report_enabled", false);
    }

    default void setPersonalWeeklyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("personal_weekly_report_enabled", value).apply();
    }

    default boolean getPersonalMonthlyReportEnabled() {
        return getSharedPreferences().getBoolean("personal_monthly_report_enabled", false);
    }

    default void setPersonalMonthlyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("personal_monthly_report_enabled", value).apply();
    }

    default boolean getDailyReportEnabled() {
        return getSharedPreferences().getBoolean("daily_report_enabled", false);
    }

    default void setDailyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("daily_report_enabled", value).apply();
    }

    default boolean getWeeklyReportEnabled() {
        return getSharedPreferences().getBoolean("weekly_report_enabled", false);
    }

    default void setWeeklyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("weekly_report_enabled", value).apply();
    }

    default boolean getMonthlyReportEnabled() {
        return getSharedPreferences().getBoolean("monthly_report_enabled", false);
    }

    default void setMonthlyReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("monthly_report_enabled", value).apply();
    }

    default boolean getTreeReportEnabled() {
        return getSharedPreferences().getBoolean("tree_report_enabled", false);
    }

    default void setTreeReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("tree_report_enabled", value).apply();
    }

    default boolean getDonationReportEnabled() {
        return getSharedPreferences().getBoolean("donation_report_enabled", false);
    }

    default void setDonationReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("donation_report_enabled", value).apply();
    }

    default boolean getChallengeReportEnabled() {
        return getSharedPreferences().getBoolean("challenge_report_enabled", false);
    }

    default void setChallengeReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("challenge_report_enabled", value).apply();
    }

    default boolean getCommunityReportEnabled() {
        return getSharedPreferences().getBoolean("community_report_enabled", false);
    }

    default void setCommunityReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("community_report_enabled", value).apply();
    }

    default boolean getMarketplaceReportEnabled() {
        return getSharedPreferences().getBoolean("marketplace_report_enabled", false);
    }

    default void setMarketplaceReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("marketplace_report_enabled", value).apply();
    }

    default boolean getReferralReportEnabled() {
        return getSharedPreferences().getBoolean("referral_report_enabled", false);
    }

    default void setReferralReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("referral_report_enabled", value).apply();
    }

    default boolean getRecognitionReportEnabled() {
        return getSharedPreferences().getBoolean("recognition_report_enabled", false);
    }

    default void setRecognitionReportEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("recognition_report_enabled", value).apply();
    }

    /**
     * Visible keys exist only for the tree, donation, challenge, community, marketplace, referral
     * and recognition rows; the six daily, weekly and monthly rows have only an enabled key.
     */
    default boolean getTreeReportVisible() {
        return getSharedPreferences().getBoolean("tree_report_visible", false);
    }

    default void setTreeReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("tree_report_visible", value).apply();
    }

    default boolean getDonationReportVisible() {
        return getSharedPreferences().getBoolean("donation_report_visible", false);
    }

    default void setDonationReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("donation_report_visible", value).apply();
    }

    default boolean getChallengeReportVisible() {
        return getSharedPreferences().getBoolean("challenge_report_visible", false);
    }

    default void setChallengeReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("challenge_report_visible", value).apply();
    }

    default boolean getCommunityReportVisible() {
        return getSharedPreferences().getBoolean("community_report_visible", false);
    }

    default void setCommunityReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("community_report_visible", value).apply();
    }

    default boolean getMarketplaceReportVisible() {
        return getSharedPreferences().getBoolean("marketplace_report_visible", false);
    }

    default void setMarketplaceReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("marketplace_report_visible", value).apply();
    }

    default boolean getReferralReportVisible() {
        return getSharedPreferences().getBoolean("referral_report_visible", false);
    }

    default void setReferralReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("referral_report_visible", value).apply();
    }

    default boolean getRecognitionReportVisible() {
        return getSharedPreferences().getBoolean("recognition_report_visible", false);
    }

    default void setRecognitionReportVisible(boolean value) {
        getSharedPreferences().edit().putBoolean("recognition_report_visible", value).apply();
    }

    // onboarding: the settings LogoutCallback resets after a logout
    default void setTeamsEnabled(boolean value) {
        // Each of these onboarding setters opens its own editor, so a reset that calls them in
        // turn is not one atomic write.
        getSharedPreferences().edit().putBoolean("teams_enabled", value).apply();
    }

    default void setChallengesEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("challenges_enabled", value).apply();
    }

    default void setActivitiesEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("activities_enabled", value).apply();
    }

    /**
     * Stored with putInt, so reads of "sync_version" must use getInt.
     */
    default void setSyncVersion(int value) {
        getSharedPreferences().edit().putInt("sync_version", value).apply();
    }

    default void setWelcomeShown(boolean value) {
        getSharedPreferences().edit().putBoolean("welcome_shown", value).apply();
    }

    default void setTutorialShown(boolean value) {
        getSharedPreferences().edit().putBoolean("tutorial_shown", value).apply();
    }

    default void setDonationsEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("donations_enabled", value).apply();
    }

    default void setStepsEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("steps_enabled", value).apply();
    }

    default void setCoinsEnabled(boolean value) {
        getSharedPreferences().edit().putBoolean("coins_enabled", value).apply();
    }

    default void setProfileSynced(boolean value) {
        getSharedPreferences().edit().putBoolean("profile_synced", value).apply();
    }

    // home: the home screen's prompt flags
    default void setPendingPrompt(boolean pendingPrompt) {
        // pending_prompt and prompt_shown are separate keys, so setting one leaves the other
        // unchanged.
        getSharedPreferences().edit().putBoolean("pending_prompt", pendingPrompt).apply();
    }

    default void setPromptShown(boolean promptShown) {
        getSharedPreferences().edit().putBoolean("prompt_shown", promptShown).apply();
    }
}
