package com.zenrania.commonclient.core.status

/**
 * What the onboarding rules ask of the user's and the device's state when they pick the next
 * screen.
 */
interface SystemStatusReader {
    fun isLoggedIn(): Boolean
    fun isOnboardingComplete(): Boolean
    fun isStepTrackingSetUp(): Boolean
    fun belongsToOrganisation(): Boolean
    fun needsOrganisationDetails(): Boolean
    fun isGoogleFitAvailable(): Boolean
    fun isStepCounterAvailable(): Boolean
    fun isSolvaRenEnabled(): Boolean
}
