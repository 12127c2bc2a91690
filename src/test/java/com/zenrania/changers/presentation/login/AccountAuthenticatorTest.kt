/*
 * Checks the app's Android account support. One test checks that a single authenticator service is
 * declared in the manifest, bound to the app's account type through its XML metadata. The other
 * adds an account the same way the login does and reads its token back through AuthTokenCache and
 * through AccountAuthenticator. After the token is invalidated, the authenticator returns an
 * intent for LoginActivity instead of a token.
 */
package com.zenrania.changers.presentation.login

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.PackageManager
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.view.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.Executors

/** The app's Android account: declared for its type, and the token the login keeps is the one read back. */
@RunWith(RobolectricTestRunner::class)
class AccountAuthenticatorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val type = "com.zenrania.changers.allianz"

    @After
    fun forget() {
        // Accounts and the cached token are removed after each test so the next test starts logged
        // out.
        AccountAuthenticator.removeAllAccounts()
        AuthTokenCache.write("")
    }

    @Test
    fun theAuthenticatorServiceIsDeclaredForTheAccountType() {
        // single() fails if no service, or more than one, answers the authenticator action.
        val service = app.packageManager.queryIntentServices(
            Intent("android.accounts.AccountAuthenticator").setPackage(app.packageName), PackageManager.GET_META_DATA
        ).single().serviceInfo
        assertEquals(AuthenticatorService::class.java.name, service.name)

        val xml = service.loadXmlMetaData(app.packageManager, "android.accounts.AccountAuthenticator")
        // The loop skips the document-start event and any others before the first element, so the
        // root tag and its attribute can be read.
        while (xml.next() != XmlPullParser.START_TAG) continue
        assertEquals("account-authenticator", xml.name)
        assertEquals(type, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))
        assertNotNull(Robolectric.buildService(AuthenticatorService::class.java).create().get().onBind(Intent()))
    }

    @Test
    fun theTokenTheLoginStoresIsTheOneReadBackAndWithoutItTheLoginOpens() {
        val account = Account("ann@example.org", type)
        // As LoginPresenter keeps a logged-in user.
        AccountManager.get(app).addAccountExplicitly(account, "Secret123", null)
        AccountManager.get(app).setAuthToken(account, "Full access", "token-1")

        // Read off the main thread, as SyncWorker and the web clients do.
        val read = Executors.newSingleThreadExecutor().submit<String> { AuthTokenCache.load() }.get()
        assertEquals("token-1", read)
        val authenticator = AccountAuthenticator(app)
        assertEquals("token-1", authenticator.getAuthToken(null, account, "Full access", null)
            .getString(AccountManager.KEY_AUTHTOKEN))

        AccountManager.get(app).invalidateAuthToken(type, "token-1")
        // Once the stored token is invalidated, the bundle carries an intent instead of a token.
        val login = authenticator.getAuthToken(null, account, "Full access", null)
            .getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
    }
}
