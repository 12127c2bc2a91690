package com.zenrania.changers.data.local.prefs;

import java.util.Set;

/**
 * Per-user settings. Getters returning primitives cannot yield null, but the ones returning
 * Boolean can, so treat those as three-state.
 */
public interface UserPreferences {
    void setAllowNotifications(boolean allowNotifications);

    void setAvatarUrl(String avatarUrl);

    void setAge(int age);

    String getAvatarUrl();

    int getLevel();

    void setBio(String bio);

    String getBio();

    void setDarkMode(boolean darkMode);

    void setEmailVerified(boolean emailVerified);

    void setPhoneVerified(boolean phoneVerified);

    boolean isDarkMode();

    boolean isEmailVerified();

    void setLastSyncTime(long lastSyncTime);

    long getLastSyncTime();

    void setLocationEnabled(boolean locationEnabled);

    void setSoundEnabled(boolean soundEnabled);

    void setVibrationEnabled(boolean vibrationEnabled);

    String getCountry();

    void setPushEnabled(boolean pushEnabled);

    boolean isVibrationEnabled();

    /**
     * Takes a boxed Boolean while isOnboarded returns a primitive, so the implementation decides
     * what a stored null reads back as.
     */
    void setOnboarded(Boolean onboarded);

    boolean isOnboarded();

    String getName();

    String getEmail();

    int getGoalSteps();

    /**
     * Same split as onboarding: a null passed here cannot come back from isPremium, which returns
     * a primitive boolean.
     */
    void setPremium(Boolean premium);

    String getLanguage();

    void setLanguage(String language);

    int getTimezoneOffset();

    boolean isPremium();

    void setGoalSteps(int goalSteps);

    boolean isLocationEnabled();

    void setWeeklyReport(boolean weeklyReport);

    int getAge();

    void setName(String name);

    boolean isWeeklyReport();

    int getRank();

    boolean isSoundEnabled();

    void setRank(int rank);

    void setMarketingOptIn(boolean marketingOptIn);

    boolean isMarketingOptIn();

    void setShowTutorial(boolean showTutorial);

    boolean isUndefinedTutorialShown();

    void setUndefinedTutorialShown(boolean undefinedTutorialShown);

    void setSyncEnabled(boolean syncEnabled);

    boolean isSyncEnabled();

    void setAnalyticsEnabled(boolean analyticsEnabled);

    void setCountry(String country);

    boolean isAnalyticsEnabled2();

    void setCompactView(boolean compactView);

    void setTimezone(String timezone);

    boolean isCompactView();

    void setAutoStart(boolean autoStart);

    void setLevel(int level);

    void setBiometricLogin(boolean biometricLogin);

    void setHapticFeedback(boolean hapticFeedback);

    String getTimezone();

    void setReminders(boolean reminders);

    void setWeightKg(float weightKg);

    long getSessionExpiry();

    void setNotifyFriends(boolean notifyFriends);

    boolean isBiometricLogin();

    /**
     * Favorite and blocked ids are separate sets, and nothing in this interface stops one id from
     * appearing in both.
     */
    void setFavoriteIds(Set<Long> ids);

    void setDataSaver(boolean dataSaver);

    void setTutorialDone(Boolean tutorialDone);

    void setInAppReview(boolean inAppReview);

    void setPhone(String phone);

    String getPhone();

    String getAddress();

    void setAddress(String address);

    void setAdsOptOut(boolean adsOptOut);

    boolean isAdsOptOut();

    void setHeightCm(int heightCm);

    String getCityName();

    boolean isInAppReview();

    int getHeightCm();

    String getDeviceToken();

    void setSessionExpiry(long expiry);

    boolean isHapticFeedback();

    void setFirstRun(boolean firstRun);

    boolean isFirstRun();

    boolean isReminders();

    void setDeviceToken(String token);

    String getUsername();

    void setPrivateProfile(boolean privateProfile);

    boolean isNotifyFriends();

    void setShowOnboarding(boolean showOnboarding);

    boolean isDataSaver();

    boolean isPrivateProfile();

    /**
     * Boxed result with a boxed setter, so null can round-trip. Check for null before using it in
     * a condition.
     */
    Boolean getTutorialDone();

    void setSkipLogin(boolean skipLogin);

    boolean isSkipLogin();

    int getDailyGoal();

    /**
     * Declared alongside reset(), and nothing here says which settings each one removes, so check
     * the implementation before swapping them.
     */
    void clear();

    Set<Long> getFavoriteIds();

    void setCustomerSupport(boolean customerSupport);

    boolean isFirstRunDone();

    boolean isDataSaverOn();

    void setEmailNotifications(boolean emailNotifications);

    boolean isCustomerSupport();

    boolean isAdsAllowed();

    void setDailyGoal(int dailyGoal);

    /**
     * Boxed parameter with no matching getter declared here, and the signature accepts null.
     */
    void setTermsAccepted(Boolean termsAccepted);

    boolean isAdsEnabled();

    boolean isEarlyAdopter();

    void setPremiumTrial(Boolean premiumTrial);

    void setPrivacyAccepted(boolean privacyAccepted);

    int getMaxStreak();

    void setShowHints(boolean showHints);

    boolean isPrivacyAccepted();

    String getDescription();

    void setDescription(String description);

    boolean isShowHints();

    void setBetaUser(boolean betaUser);

    void setLastLoginTime(long lastLoginTime);

    void reset();

    boolean isBetaUser();

    void setMuted(boolean muted);

    boolean isMuted();

    void setNickname(String nickname);

    void setLegacyUser(boolean legacyUser);

    boolean isHidden();

    void setLastSeenTime(long lastSeenTime);

    void setReferralCode(String referralCode);

    void setOccupation(String occupation);

    boolean isReferralUsed();

    void setOptedOutMetrics(boolean optedOutMetrics);

    /**
     * Returns a boxed Boolean. Using a null result directly in an if statement throws
     * NullPointerException on unboxing.
     */
    Boolean getNewsletter();

    void setBlockedIds(Set<Long> blockedIds);

    boolean isOptedIn();

    void setMiddleName(String middleName);

    String getReferralCode();

    boolean isDeleted();

    void setProfession(String professionId);

    int getStreakDays();

    void setStreakDays(int streakDays);

    String getOccupation();

    String getMiddleName();

    void setDeleted(boolean deleted);

    void setOptedIn(boolean optedIn);

    void setCoinBalance(int coinBalance);

    void setCity(String city);

    void setNewsletterOptIn(boolean newsletterOptIn);

    boolean isEnrolled();

    int getCoinBalance();

    long getLastLoginTime();

    void setState(String state);

    void setEnrolled(boolean enrolled);

    void setAutoSync(boolean autoSync);

    void setGuest(boolean guest);

    boolean isGuest();

    /**
     * Returns Boolean even though setVerified only accepts a primitive, so callers still need a
     * null check before unboxing.
     */
    Boolean getVerified();

    void setVerified(boolean verified);

    void setDevMode(boolean devMode);

    Set<Long> getBlockedIds();

    void setCountryCode(String countryCode);

    void setKidsMode(boolean kidsMode);

    int getBadgeCount();

    void setSubscribed(boolean subscribed);

    void setCompanyName(String companyName);

    /**
     * Boxed like getNewsletter, so check for null before unboxing.
     */
    Boolean getPromoFlag();

    void setBadgeCount(int badgeCount);

    void setMobileFirst(boolean mobileFirst);

    void setDisplayOrder(int isDisplayOrder);

    boolean isSubscribed();

    void setDisplayName(String displayName);

    void setFontSize(int fontSize);

    void setSurname(String surname);

    String getCompanyName();

    String getSurname();

    String getDisplayName();

    void setDarkNavigation(boolean darkNavigation);

    boolean isKidsMode();

    void setSkinId(String skinId);

    void setPromoOptIn(boolean promoOptIn);

    /**
     * Boxed Boolean, and unboxing a null result throws NullPointerException.
     */
    Boolean getGender();

    boolean isDevMode();

    void setHasPin(boolean hasPin);

    void setHasSubscription(boolean hasSubscription);

    boolean isHasPin();

    void setGenderCode(int gender);

    void setNotifyWeekly(boolean notifyWeekly);

    void setNotifyMonthly(boolean notifyMonthly);

    int getFontSize();

    void setShowStreak(boolean showStreak);

    boolean isShowStreak();

    boolean isShowBadge();
}
