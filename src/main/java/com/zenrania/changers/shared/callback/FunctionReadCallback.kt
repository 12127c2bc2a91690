package com.zenrania.changers.shared.callback

import com.zenrania.changers.app.App
import com.zenrania.changers.data.repository.AppVersionException
import com.zenrania.changers.data.web.errorhandling.AccessDeniedException
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.commonclient.format.ChangersLogger

/**
 * Shim class to allow simple lambda usage
 */

public class FunctionReadCallback<T>(private val callback: ((T) -> Unit)?) : ReadEntity.ReadCallback<T> {


    /**
     * Handle non-error completion of the read
     *
     * @param entity the returned entity
     */
    override fun onSuccess(entity: T) {
        // Fresh and cached results reach the same lambda, which cannot tell them apart; a null
        // lambda ignores both.
        callback?.invoke(entity)
    }

    /**
     * Handles a failed read
     *
     * @param throwable the failure
     */
    override fun onError(throwable: Throwable) {
        // An access-denied failure clears the stored login state and logs out through the account
        // authenticator before the error is logged and reported like any other.
        if (throwable is AccessDeniedException) {
            App.prefs.isAuthenticationTokenInvalid = true
            App.prefs.authenticationToken = ""
            AccountAuthenticator.removeAllAccounts()
        }
        ChangersLogger.logMessage(FunctionReadCallback::class.simpleName, "GOT AN ERROR: " + throwable)

        ErrorReporter.handleThrowable(throwable)


    }

    /**
     * Called if there is a cached result. Could be out of date.
     *
     * @param cachedVersion the cached version
     */
    override fun onCached( cachedVersion: T) {
        callback?.invoke(cachedVersion)
    }

    /**
     * In cases where a cached entity exists and there is a data retrieval failure
     *
     * @param throwable      The failure
     * @param cachedVersion The cached entity
     */
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: T) {

        // The status is recorded in prefs, but the cached entity is still delivered below.
        if (throwable is AppVersionException) {
            App.prefs.versionNeedingUpgrade = 5309
        }

        callback?.invoke(cachedVersion)
    }
}
