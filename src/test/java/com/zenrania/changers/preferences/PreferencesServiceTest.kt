/*
 * Checks that PreferencesService keeps its values in stored settings that a new instance over the
 * same context reads back. The first test writes through some names and reads through others,
 * which shows they share one stored value. It also checks that a null onboarding value reads as
 * not finished. The second test runs against a local backend and a logged-in user. It interleaves
 * the onboarding flag with SolvaRenAutoDefineRepository's reads and writes, using a fresh instance
 * as the restart each time.
 */
package com.zenrania.changers.preferences

import backend.BackendServer
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.repository.settings.SolvaRenAutoDefineRepository
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesServiceTest {

    @Test
    fun genericNamesReachTheStoredSettingsAndOutliveTheInstance() {
        val context = RuntimeEnvironment.getApplication()
        // The variable is typed as UserPreferences, so the calls go through that interface's
        // names.
        val prefs: UserPreferences = PreferencesService(context)
        // SolvaRen's transmission count as its older callers kept it.
        prefs.setHeightCm(prefs.getLevel() + 1)
        // Reading 2 later holds only if both names read and write one counter that starts at 0.
        // The first call stores 0+1=1, and the second stores 1+1=2.
        prefs.setHeightCm(prefs.getLevel() + 1)
        prefs.setOnboarded(true)

        // A new instance has no values in memory, so what it reads must come from storage.
        val reopened = PreferencesService(context)
        assertEquals(2, reopened.solvaRenTransmissionCount)
        assertTrue(reopened.isOnboardingFinished)

        // A null counts as not finished.
        reopened.setOnboarded(null)
        // The value is read through a third instance after the null write.
        assertFalse(PreferencesService(context).isOnboarded)
    }

    /** Onboarding completion and the journeys' auto-define setting each keep their own value, across a restart. */
    @Test
    fun onboardingCompletionAndAutoDefineStayApartAcrossARestart() {
        val server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        try {
            val context = RuntimeEnvironment.getApplication()
            val users = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(context).create(IUserApi::class.java)
            users.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@example.org", "secret123", null, null, true, "")).execute()
            AuthTokenCache.write(users.logUserIn(IUserApi.LogUserInRequestData("ann@example.org", "secret123", null)).execute().body()!!.data!!.token!!)
            val prefs = PreferencesService(context)
            val autoDefine = SolvaRenAutoDefineRepository(AuthTokenCache, prefs,
                WebClientBuilder(ServerConfig.url("https://activity.service.example/api/")).createRetrofit(context))

            // Onboarding finishes; the journeys settings then read "keep undefined" from the server.
            prefs.setOnboarded(true)
            // The server's answer false is also the value that promoFlag shows after the restart
            // below.
            assertFalse(autoDefine.read())
            var restarted = PreferencesService(context)
            assertTrue(restarted.isOnboarded)
            // promoFlag reports the auto-define value and is checked next to isOnboarded to show
            // the two are stored apart.
            assertEquals(false, restarted.promoFlag)

            // Saving "define automatically" and back leaves onboarding finished.
            autoDefine.write(true)
            restarted = PreferencesService(context)
            assertEquals(true, restarted.promoFlag)
            assertTrue(restarted.isOnboarded)
            // Onboarding is checked again after switching back to false, because either direction
            // of the write could reset it.
            autoDefine.write(false)
            assertTrue(PreferencesService(context).isOnboarded)

            // A logout's reset ends onboarding and leaves what the server said about auto-define.
            PreferencesService(context).setOnboarded(false)
            restarted = PreferencesService(context)
            assertFalse(restarted.isOnboarded)
            assertEquals(false, restarted.promoFlag)
        } finally {
            // The cleanup runs in finally, so the server stops and the stored settings reset even
            // when an assertion fails. That keeps later tests from starting onboarded or with an
            // auto-define value.
            System.clearProperty("changers.server")
            server.stop()
            AuthTokenCache.write("")
            App.prefs.setOnboarded(false)
            App.prefs.autoDefineJourneys = null
        }
    }
}
