/*
 * Saves a batch of manual activity entries through ManualEntryRepo on the executor scope and
 * reports back on the main-thread scope. perform hands the whole list to createEntries in one
 * call, so the batch yields exactly one callback: onSuccess with the returned responses, or
 * onError with the thrown value.
 */
package com.zenrania.changers.domain.usecase.manualentry

import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.tracking.TransactionType

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateManualEntries(
  val callback: ManualEntryCallback,
  val entries: List<ManualEntry>,
  val repo: ManualEntryRepo,
  val mainThread: CoroutineScope,
  private val executor: CoroutineScope
) {
    fun perform() {
        executor.launch {
            try {
                val transactions = repo.createEntries(entries)
                mainThread.launch {
                    callback.onSuccess(transactions)
                }
            } catch (t: Throwable) {
                // Any Throwable is caught, so failures other than IOException also reach onError
                // instead of escaping into the executor scope.
                mainThread.launch {
                    callback.onError(t)
                }
            }

        }
    }

    interface ManualEntryRepo {
        @Throws(IOException::class)
        fun createEntries(entry: List<ManualEntry>): List<CreateMobilityActivityResponse>
    }

    interface ManualEntryCallback {
        fun onSuccess(transactions: List<CreateMobilityActivityResponse>)
        fun onError(error: Throwable)
    }

    data class ManualEntry(
      val distance: Distance,
      val startTime: String,
      val endTime: String,
      val activityType: TransactionType,
      val timestamp: Long,
      val seconds: Long?
    )
}
