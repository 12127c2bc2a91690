/*
 * Builds one StepsData per local date from walking transactions whose source is the step counter,
 * writing them into a map the caller supplies.
 */
package com.zenrania.changers.service.stepcounter

import com.zenrania.changers.data.steps.StepsData
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.commonclient.format.ChangersLogger
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Transform transactions of walking type that come from the step counter to steps by date.
 */
internal class StepTransactionMapper(private val activities: List<Transaction>) {

    /**
     * Duration is in seconds and null gives 0, so 90 becomes 90000 ms.
     */
    private fun timeMillisOf(it: Transaction) = it.duration?.toLong()?.let { seconds ->
        TimeUnit.SECONDS.toMillis(seconds)
    } ?: 0

    /**
     * Prefers the entity amount, then the distance's step count, else 0.
     */
    private fun stepsOf(it: Transaction) = it.entity?.amount ?: run {
        it.entity?.distance?.steps ?: 0
    }

    fun fillStepMap(out: MutableMap<LocalDate?, StepsData?>) {
        activities.filter {
            it.transactionTypeId == TransactionType.ACTIVITY_WALKING
            && it.entity?.sourceId == TrackingSource.STEP_COUNTER.code
        }.forEach {
            val startTime = it.startTime
            if (startTime != null) {
                // The date is taken from the start time in the default time zone.
                val date: LocalDate? = DateTime(startTime).toLocalDate()
                if (date != null) {
                    val steps = stepsOf(it)
                    val activeTimeMs = timeMillisOf(it)
                    // sensorRead 0 and lastReadMs 0 mean no sensor baseline. A later transaction
                    // on the same date overwrites an earlier one in out.
                    val stepsData = StepsData(date, steps.toFloat(), 0f, false, 0L, activeTimeMs)
                    out[date] = stepsData
                    ChangersLogger.logMessage(StepTransactionMapper::class.simpleName, "STEPS[${date}]=${stepsData.steps}")
                }
            }
        }
    }

}
