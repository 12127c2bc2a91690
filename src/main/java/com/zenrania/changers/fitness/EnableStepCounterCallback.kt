/*
 * Handles the server response to a request that activates the step counter as the walking source.
 * On success, it stores the returned statuses through TrackingSourceManager.saveSources and then
 * runs successCallback. On error, both error hooks show a custom error with a retry action. The
 * retry requests an auth token, writes it to AuthTokenCache and sends the activation again with a
 * new instance of this callback. Because of this, a failure can repeat the dialog until the call
 * succeeds or the token comes back blank.
 */
package com.zenrania.changers.fitness

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Context
import android.os.Bundle
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.TrackingStatusRepository
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.tracking.ITrackingApi
import com.zenrania.changers.domain.model.tracking.ActivitySource
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.tracking.sources.TrackingSourceManager
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.tracking.TrackingApi
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import java.io.IOException

class EnableStepCounterCallback constructor(val context: Context,
                                            val translation: Translator,
                                            private val successCallback: () -> Unit
) : BaseCallback<ArrayList<TrackingStatus>>() {

    /**
     * Always returns true after showing the custom retry error.
     */
    override fun shouldSkipDefaultError(): Boolean {
        activateStepCounter()
        return true
    }

    /**
     * Logs the web error, then shows the same custom retry error as shouldSkipDefaultError.
     */
    override fun shouldSkipDialog(error: ErrorInfo, responseCode: Int): Boolean {
        ChangersLogger.logWebError(EnableStepCounterCallback::class.simpleName, error)
        activateStepCounter()
        return true
    }

    override fun onSuccess(result: ArrayList<TrackingStatus>) {
        TrackingSourceManager.saveSources(result)
        successCallback()
    }

    /**
     * Activates nothing by itself: it registers the reporter with context and shows an error whose
     * retry lambda performs the activation request.
     */
    private fun activateStepCounter() {
        ErrorReporter.instance.let { errorReporter ->
            errorReporter.register(context, null)

            // The title is error_cant_enable_s with the use_step_counter text filled in, followed
            // by a connection hint, a retry label and code 0.
            val message = ErrorInfo(
                    message = translation.formatWithUnit(
                            R.string.error_cant_enable_s, translation.formatSingle(
                            R.string.use_step_counter)),
                    details = translation.formatSingle(R.string.may_be_a_connection_problem),
                    action = translation.formatSingle(R.string.action_retry),
                    retry = {
                        val activateList = ITrackingApi.TransactionSourceMap.fromStatuses(
                                TrackingStatusRepository(App.couchbase).findAll()).withSource(
                                TransactionType.ACTIVITY_WALKING, TrackingSource.STEP_COUNTER).toListData()
                        ChangersLogger.logMessage("${EnableStepCounterCallback::class.simpleName}#reportError", "ACTIVATE LIST: $activateList")
                        AccountAuthenticator.requestAuthToken(context, AccountManagerCallback { resultFuture: AccountManagerFuture<Bundle> ->
                            val token = try {
                                // Reading result waits for the account manager. A cancel,
                                // authenticator failure or I/O failure shows the retry error again
                                // instead of continuing.
                                resultFuture.result.getString(AccountManager.KEY_AUTHTOKEN)
                            } catch (e: OperationCanceledException) {
                                activateStepCounter()
                                return@AccountManagerCallback
                            } catch (e: AuthenticatorException) {
                                activateStepCounter()
                                return@AccountManagerCallback
                            } catch (e: IOException) {
                                activateStepCounter()
                                return@AccountManagerCallback
                            }
                            // A null or blank token ends the retry silently, with no request and
                            // no new dialog.
                            if(token.isNullOrBlank()) return@AccountManagerCallback
                            // The token is written to the shared AuthTokenCache before TrackingApi
                            // is built on that cache.
                            val authTokenCache = AuthTokenCache.instance.apply { write(token) }

                            // Activates walking via STEP_COUNTER with a new callback carrying the
                            // same context, translator and successCallback.
                            TrackingApi(authTokenCache).activateSource(
                                    ActivitySource(TransactionType.ACTIVITY_WALKING, TrackingSource.STEP_COUNTER), EnableStepCounterCallback(context, translation, successCallback))

                        })
                    },
                    code = 0
            )

            errorReporter.showError(message)
        }
    }

}
