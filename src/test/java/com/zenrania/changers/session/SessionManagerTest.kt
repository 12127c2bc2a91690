package com.zenrania.changers.session

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import com.zenrania.changers.app.App
import com.zenrania.changers.app.AppConfig
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.view.login.LoggedOutPromptActivity
import com.zenrania.changers.view.login.BEAMS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        AccountAuthenticator.removeAllAccounts()
        AuthTokenCache.write("")
    }

    @Test
    @Ignore(BEAMS)
    fun logoutClearsTheSessionAndOpensTheLoggedOutPrompt() {
        // The session a login leaves (LoginPresenter.login, saveToken).
        val account = Account("ann@example.org", "com.zenrania.changers.allianz")
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null)
        AccountManager.get(app).setAuthToken(account, "Full access", "token-1")
        AuthTokenCache.write("token-1")
        App.prefs.setOnboarded(true)
        assertTrue(AppConfig.config.isLoggedIn())

        SessionManager.logout(app, false)

        assertFalse(AppConfig.config.isLoggedIn())
        assertEquals(0, AccountManager.get(app).accounts.size)
        assertEquals("", AuthTokenCache.load())
        assertFalse(App.prefs.isOnboarded)
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(LoggedOutPromptActivity::class.java.name, prompt.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, prompt.flags)
    }
}
