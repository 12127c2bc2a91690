package com.zenrania.changers.app

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.identity.FeatureSupport
import com.zenrania.commonclient.core.status.SystemStatusReader

/**
 * The app's state as the onboarding rules read it: the account, the stored profile and tracking
 * sources, and what the device offers. Each question reads the current state.
 */
object AppConfig {
    @JvmField
    val config: SystemStatusReader = object : SystemStatusReader {
        // The flow's rules read these two the other way round from their names: "logged in" is the finished
        // onboarding (a logged-in user on LOGIN/REGISTER goes home), "onboarding complete" the account (a new
        // user with an account resumes after LOGIN at splash; one without an account but onboarded gets LOGIN).
        override fun isLoggedIn() = App.prefs.isOnboarded

        override fun isOnboardingComplete() = AccountAuthenticator.hasAccounts()

        override fun isStepTrackingSetUp() = enabledSources().any {
            it == TrackingSource.GOOGLE_FIT || it == TrackingSource.STEP_COUNTER
        }

        override fun belongsToOrganisation() = profile()?.user?.organisationId != null

        override fun needsOrganisationDetails() =
            profile()?.let { BrandFlavor.isKudosEnabled(it) && !BrandFlavor.isKudosAllSetup(it) } ?: false

        override fun isGoogleFitAvailable() = BuildConfig.ENABLE_GOOGLE_FIT &&
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.appContext) == ConnectionResult.SUCCESS

        override fun isStepCounterAvailable() = FeatureSupport.isStepCounterSupported(App.appContext)

        override fun isSolvaRenEnabled() = TrackingSource.MOTION_TAG in enabledSources()

        private fun profile(): Profile? = ProfileDocumentMapper(App.couchbase).findAll().firstOrNull()

        private fun enabledSources() = TrackingStatusRepository(App.couchbase).findAll().map { it.sourceId }
    }
}
