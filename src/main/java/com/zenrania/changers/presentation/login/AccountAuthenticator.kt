/*
 * Connects the platform AccountManager to the app's login screen and wraps its calls for the rest
 * of the app. When AccountManager asks to add an account, or finds no cached token, the
 * authenticator answers with an intent that opens LoginActivity and carries the response object so
 * the screen can report back; otherwise it returns the cached token. The companion helpers query,
 * request, invalidate and remove accounts of one fixed account type, with getAccount picking the
 * first one found.
 */
package com.zenrania.changers.presentation.login

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.view.login.LoginActivity
import com.zenrania.commonclient.format.ChangersLogger

class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {
    override fun editProperties(
        response: AccountAuthenticatorResponse?,
        accountType: String?
    ): Bundle {
        TODO("not implemented")
    }

    /**
     * Returns no account itself: a bundle holding only KEY_INTENT tells AccountManager to start
     * LoginActivity, which receives the account type, token type and response object it needs to
     * finish the request.
     */
    override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String,
        requiredFeatures: Array<out String>,
        options: Bundle
    ): Bundle {
        return Intent(context, LoginActivity::class.java).also {
            it.putExtra(
                "EXTRA_ACCOUNT_TYPE",
                accountType
            )
            it.putExtra("EXTRA_TOKEN_TYPE", authTokenType)
            it.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }.let {
            Bundle().also { bundle ->
                bundle.putParcelable(AccountManager.KEY_INTENT, it)
            }
        }
    }

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle {
        TODO("not implemented")
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        val accountManager = AccountManager.get(context)
        // peekAuthToken only reads the token already stored for this account and type, so an
        // invalidated or never-issued token comes back null and leads to the login intent.
        return accountManager.peekAuthToken(account, authTokenType).let { authToken ->
            // No cached token: hand back an intent that opens the login screen
            if (TextUtils.isEmpty(authToken)) {
                val intent = Intent(context, LoginActivity::class.java).also {
                    it.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                    it.putExtra("EXTRA_ACCOUNT_TYPE", account?.type ?: "")
                    it.putExtra("full_access", authTokenType)
                }
                return Bundle().also { it.putParcelable(AccountManager.KEY_INTENT, intent) }
            }

            // A null account still yields a result bundle, with empty strings for name and type.
            Bundle().also {
                it.putString(AccountManager.KEY_ACCOUNT_NAME, account?.name ?: "")
                it.putString(AccountManager.KEY_ACCOUNT_TYPE, account?.type ?: "")
                it.putString(AccountManager.KEY_AUTHTOKEN, authToken)
            }
        }
    }

    override fun getAuthTokenLabel(authTokenType: String?): String {
        TODO("not implemented")
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        TODO("not implemented")
    }

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle {
        TODO("not implemented")
    }

    companion object AuthHelper {
        /**
         * Blocks the calling thread until AccountManager returns a "Full access" token; with
         * notifyAuthFailure set to true, a failure can raise a notification asking the user to
         * sign in. A null account returns null without calling AccountManager.
         */
        fun fetchAuthToken(account: Account?): String? =
            AccountManager.get(App.appContext).let { am ->
                return if (account != null)
                    am.blockingGetAuthToken(account, "Full access", true)
                else
                    null
            }

        /**
         * Asynchronous variant that asks for a token for the first account, so the result arrives
         * only through callback. If no account exists, nothing is requested and callback is never
         * called.
         */
        fun requestAuthToken(
            activity: Context,
            callback: AccountManagerCallback<Bundle>
        ) {
            AccountManager.get(App.appContext).let { am ->
                getAccount(activity).also {
                    if (it != null) {
                        am.getAuthToken(it, "Full access", null, false, callback, null)
                    }
                }
            }
        }

        /**
         * True when at least one account of the app's type exists; it also logs the count and each
         * account name.
         */
        fun hasAccounts() =
            AccountManager.get(App.appContext)
                .let {
                    it.getAccountsByType("com.zenrania.changers.allianz").filterNotNull()
                        .also { list ->
                            ChangersLogger.logMessage("Authenticator", "Accounts found? (" + list.size + ".)")

                            list.forEach { account ->
                                ChangersLogger.logMessage("Authenticator","$\t" + account.name)
                            }
                        }
                        .isNotEmpty()
                }

        /**
         * Drops the token held by AuthTokenCache from AccountManager's cache, so a later
         * peekAuthToken in getAuthToken no longer finds it.
         */
        fun invalidateAuthToken() {
            AccountManager.get(App.appContext)
                .invalidateAuthToken("com.zenrania.changers.allianz", AuthTokenCache.instance.load())
        }

        fun removeAllAccounts() =
            AccountManager.get(App.appContext).also { accountmanager ->
                var i = 0
                // At most 100 removal attempts
                while (hasAccounts() && i < 100) {
                    getAccount(App.appContext).also { account ->
                        if (account != null) {
                            accountmanager.removeAccountExplicitly(account)
                        }
                        ChangersLogger.logMessage(
                            LoginPresenter::class.simpleName,
                            "Account removed: " + account?.name
                        )
                    }
                    i++
                }
            }

        /**
         * Gives the first account of the app's type, or null when none exist.
         */
        fun getAccount(context: Context) =
            AccountManager.get(context)
                .getAccountsByType("com.zenrania.changers.allianz")
                .filterNotNull()
                .firstOrNull()
    }
}
