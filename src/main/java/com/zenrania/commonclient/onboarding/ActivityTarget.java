/*
 * Onboarding navigation targets; getName returns the same string as name() for each constant.
 */
package com.zenrania.commonclient.onboarding;

/**
 * Navigation targets of the onboarding flow.
 */
public enum ActivityTarget
{
    SPLASH,
    WELCOME,
    REGISTER,
    LOGIN,
    STEP_COUNTER,
    GOOGLE_FIT,
    MOTION_TAG,
    ALL_SET_UP,
    CHALLENGE_SETTINGS,
    FUEL_TYPE,
    CAR_POOLING_PROMPT,
    CAR_POOLING,
    HOME;

    public final String getName() { return name(); }
}
