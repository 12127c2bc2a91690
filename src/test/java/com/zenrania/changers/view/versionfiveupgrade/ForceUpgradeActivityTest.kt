package com.zenrania.changers.view.versionfiveupgrade

import android.content.Intent
import android.os.Looper
import android.view.View
import com.zenrania.changers.allianz.R
import com.zenrania.changers.presentation.onboarding.PassphraseActivity
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.preferences.PreferencesService
import backend.BackendServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The forced upgrade: once the stored minimum version (versionNeedingUpgrade, stored when the server
 * says this version is no longer served) reaches this build's 5309, every screen
 * (TrackingBaseActivity.onStart), the splash first, gives way to ForceUpgradeActivity, whose button
 * opens the store page.
 */
@RunWith(RobolectricTestRunner::class)
class ForceUpgradeActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
    }

    @After
    fun forget() {
        PreferencesService(app).versionNeedingUpgrade = 0
        System.clearProperty("changers.server")
        server.stop()
    }

    @Test
    fun anUnsupportedVersionSendsTheStartToTheStore() {
        // What ErrorReporter (AppVersionException), ErrorResponseHandler (UNSUPPORTED_APP_VERSION) and
        // the read callbacks store; App.prefs is not used here as it keeps the first test's App under Robolectric.
        PreferencesService(app).versionNeedingUpgrade = 5309

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivityAuto::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        // The splash's onStart gives way first (clearing the task); its own route, started after, gives way too.
        // (getNextStartedActivity gives the latest first)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
        val next = started.first()
        assertEquals(ForceUpgradeActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(PassphraseActivity::class.java.name, started.last().component!!.className)
        val passphrase = Robolectric.buildActivity(PassphraseActivity::class.java, started.last()).setup().get()
        assertTrue(passphrase.isFinishing)
        assertEquals(ForceUpgradeActivity::class.java.name, shadowOf(passphrase).nextStartedActivity.component!!.className)

        val upgrade = Robolectric.buildActivity(ForceUpgradeActivity::class.java, next).setup().get()
        assertTrue(!upgrade.isFinishing)
        upgrade.findViewById<View>(R.id.activity_forceUpgrade_button).performClick()
        val store = shadowOf(upgrade).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
    }
}
