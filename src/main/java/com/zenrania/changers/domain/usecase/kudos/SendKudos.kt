/*
 * Submits one kudos through KudosWebApi without blocking the caller and reports the outcome on a
 * second scope. perform launches on the background scope and passes every constructor value to
 * submit in a single blocking call. It then launches on the main scope to deliver onSuccess(Unit)
 * if submit returned, or onError with whatever it threw. Each instance holds one fixed payload, so
 * every perform call resends the same kudos.
 */
package com.zenrania.changers.domain.usecase.kudos

import com.zenrania.changers.domain.usecase.ReadEntity

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendKudos(
  private val webApi: KudosWebApi,
  private val callback: ReadEntity.ReadCallback<Any>,
  private val backgroundContext: CoroutineScope,
  private val mainContext: CoroutineScope,
  private val companyEmail: String,
  private val wallet: String,
  private val imageFile: File,
  private val receiverUserId: Long?,
  private val theme: String,
  private val recoins: Int,
  private val message: String,
  private val private: Boolean,
  private val organisationEntityId: Long?,
  private val organisationAreaId: Long?
) {
    fun perform() {
        backgroundContext.launch {
            try {
                // Arguments are positional: organisationEntityId and organisationAreaId are both
                // Long?, so swapping them would still compile; recoins feeds the recoinAmount
                // parameter.
                webApi.submit(
                        companyEmail,
                        wallet,
                        imageFile,
                        receiverUserId,
                        theme,
                        recoins,
                        message,
                        private,
                        organisationEntityId,
                        organisationAreaId)
                mainContext.launch {
                    callback.onSuccess(Unit)
                }
            } catch (t: Throwable) {
                // Any Throwable from submit ends up here, not only the declared IOException.
                mainContext.launch {
                    callback.onError(t)
                }
            }
        }
    }

    interface KudosWebApi {
        @Throws(IOException::class)
        fun submit(
                companyEmail: String,
                wallet: String,
                imageFile: File,
                receiverUserId: Long?,
                theme: String,
                recoinAmount: Int,
                message: String,
                private: Boolean,
                organisationEntityId: Long?,
                organisationAreaId: Long?
        )
    }
}
