package com.zenrania.changers;

/**
 * The build's switches. Android's build generated this class from each flavour's buildConfigFields;
 * here it is one plain class, with the values of this app (com.zenrania.changers.allianz): a company
 * app with organisations, challenges, rewards and automatic trip detection.
 */
public final class BuildConfig {
    public static final boolean DEBUG_DP = false;
    public static final boolean ANALYTICS_ENABLED = true;
    public static final boolean ANALYTICS_HIDDEN = false;
    public static final boolean SUPPORTS_ORGANISATIONS = true;
    public static final boolean SUPPORTS_LOTTERY = true;
    public static final boolean SUPPORTS_UNDEFINED_JOURNEYS = true;
    public static final boolean CAN_LEAVE_CHALLENGE = false;
    public static final boolean RATE_US_ENABLED = true;
    public static final boolean INVITE_FRIENDS_ENABLED = true;
    public static final boolean HIDE_NOTIFICATIONS = false;
    public static final boolean FEATURE_CHANGE_EMAIL_ENABLED = true;
    public static final boolean ENABLE_MARKETING_EMAIL = false;
    public static final boolean ENABLE_SUPPORT_EMAIL = true;
    public static final boolean ENABLE_IMPRESSUM = true;
    public static final boolean ENABLE_GOOGLE_FIT = true;
    public static final boolean ENABLE_RUNTASTIC = true;
    public static final boolean ENABLE_QRCODE_SCANNER = true;
    public static final boolean ENABLE_CHALLENGE_WIDGET = true;
    public static final boolean ENABLE_STEPS_GOAL_WIDGET = true;
    public static final boolean ENABLE_HEALTHY_NUTRITION = true;
    public static final boolean ENABLE_WORK_SAFETY = true;
    public static final boolean ENABLE_CONSCIOUS_LIVING = true;
    public static final boolean ENABLE_SPORT = true;
    public static final boolean ENABLE_MEDICAL_PREVENTION = true;
    public static final boolean CAR_FUEL_SETTINGS_ENABLED = true;
    public static final boolean CAR_POOLING_SETTINGS_ENABLED = true;
    public static final boolean DONATION_PROMPTS_ENABLED = true;
    public static final boolean TREE_PLANTING_PROMPTS_ENABLED = true;
    // The Pusher Beams instance this build registers with (a placeholder, as the Channels app key).
    public static final String PUSHER_BEAMS_INSTANCE_ID = "YOUR_PUSHER_BEAMS_INSTANCE_ID";

    private BuildConfig() {
    }
}
