/*
 * Asks the web API to send a verification message to a company email address. The outcome is
 * reported through ReadEntity's callback type without going through ReadEntity itself. The network
 * call runs on backgroundContext, and the result is delivered on mainContext.
 */
package com.zenrania.changers.domain.usecase.kudos

import com.zenrania.changers.domain.usecase.ReadEntity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResendCompanyEmailVerify(
        private val callback: ReadEntity.ReadCallback<Any>,
        private val backgroundContext: CoroutineScope,
        private val mainContext: CoroutineScope,
        val webApi: VerifyApi,
        val companyEmail: String) {

    interface VerifyApi {
        @Throws(IOException::class)
        fun sendVerification(companyEmail: String)
    }

    fun perform() {
        backgroundContext.launch {
            try {
                webApi.sendVerification(companyEmail)
                mainContext.launch {
                    // There is no payload, so Unit fills the Any-typed success argument.
                    callback.onSuccess(Unit)
                }
            } catch (throwable: Throwable) {
                mainContext.launch {
                    callback.onError(throwable)
                }
            }
        }
    }
}
