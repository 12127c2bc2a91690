/*
 * Onboarding screens in declaration order, from the splash through the permission prompts to home.
 */
package com.zenrania.commonclient.flow.step;

/**
 * Screens of the onboarding flow.
 */
public enum OnboardingScreen
{
    SPLASH,
    WELCOME,
    JOIN_B2B,
    REGISTER,
    LOGIN,
    GOOGLE_FIT_PROMPT,
    STEP_COUNTER_PROMPT,
    MOTION_TAG_PROMPT,
    TEAM_SETTINGS,
    ALL_SET_UP,
    HOME
}
