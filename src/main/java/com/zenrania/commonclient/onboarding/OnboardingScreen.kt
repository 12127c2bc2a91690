/*
 * Pairs a screen tag with a function that builds its launch Intent.
 */
package com.zenrania.commonclient.onboarding

import android.content.Context
import android.content.Intent

data class OnboardingScreen internal constructor(
    override val tag: String,
    val makeIntent: (Context) -> Intent
) : ActivityLauncher
