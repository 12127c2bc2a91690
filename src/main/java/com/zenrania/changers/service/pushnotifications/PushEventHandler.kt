/*
 * Refreshes locally cached data when a push event arrives. handleEvent is the only entry point: it
 * drops an event if the same kind was handled less than a minute ago, sends it to a handler chosen
 * by event kind, and then records the handled time in SharedTimeStore under the event's name. The
 * handlers start read use cases with forced refresh for the profile, transactions, user and
 * organisation statistics and challenges. Each use case gets new Main and IO scopes plus the
 * shared SharedTimeStore and SequenceStoreImpl tables. The only state this object keeps itself is
 * the timestamp that limits forced profile reloads.
 */
package com.zenrania.changers.service.pushnotifications

import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.shared.GsonProvider
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.domain.usecase.statistics.ReadCurrentUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadOrganisationStatistics
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.concurrent.TimeUnit

internal object PushEventHandler {

    /**
     * One Gson instance from GsonProvider, reused for every TransactionCreated payload.
     */
    private val gson: Gson = GsonProvider.createGson()
    /**
     * Epoch millis of the last forced profile reload. It starts at 0, so the first call always
     * forces. It is read and written only inside synchronized(this).
     */
    private var lastProfileRefresh = 0L

    /**
     * Starts a forced reload of organisation statistics. Like the other refresh helpers, it builds
     * a new use case, calls perform() and passes no result back to its caller.
     */
    private fun refreshOrganisationStatistics() {
        ReadOrganisationStatistics(
                callback = EmptyReadCallback(),
                mainThread = CoroutineScope(Dispatchers.Main),
                executor = CoroutineScope(Dispatchers.IO),
                repository = RepositoryProvider.instance.provideOrganisationStatsRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = true,
                preLoad = false).perform()
    }

    private fun refreshProfile() {
        // Allows at most one forced reload per 30 seconds across threads. With the last one at
        // t=0, a call at t=20 s gets false, and a call at t=31 s gets true and moves the stamp to
        // 31 s. The check and the update share one lock, so two concurrent calls cannot both
        // force.
        val reload: Boolean = synchronized(this) {
            if (System.currentTimeMillis() - lastProfileRefresh > TimeUnit.SECONDS.toMillis(30)) {
                lastProfileRefresh = System.currentTimeMillis()
                return@synchronized true
            }
            return@synchronized false
        }

        // The profile is read either way; only forceRefresh depends on the throttle above.
        ReadProfile(
                callback = EmptyReadCallback(),
                mainScope = CoroutineScope(Dispatchers.Main),
                backgroundScope = CoroutineScope(Dispatchers.IO),
                repository = RepositoryProvider.instance.provideUserRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = reload
        ).perform()
    }


    /**
     * Gson target for the TransactionCreated payload. Both fields default to null, and only
     * transaction is read here.
     */
    internal data class TransactionCreatedResponse(val queue: String? = null, val transaction: Transaction? = null)

    /**
     * Forces a reload of cached transactions from one day before fromDatetime up to today,
     * filtered to every TransactionType code and every category slug. Joda's DateTime(String)
     * parses fromDatetime as ISO 8601 and takes the day in the default time zone. A string it
     * cannot parse throws, and handleTransactionCreated catches and logs that.
     */
    private fun loadTransactions(fromDatetime: String) {
        val transactionTypes = TransactionType.all().map { it.code }
        val categorySlugs = CategoryResources.categorySlugs()

        ReadTransactions(
                callback = EmptyReadCallback(),
                mainThread = CoroutineScope(Dispatchers.Main),
                executor = CoroutineScope(Dispatchers.IO),
                repo = RepositoryProvider.instance.provideActivityCacheRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                fromDate = DateTime(fromDatetime).minusDays(1).toLocalDate().toString("yyyy-MM-dd"),
                toDate = LocalDate.now().toString("yyyy-MM-dd"),
                mobilityFilter = transactionTypes,
                customCategoryFilter = categorySlugs,
                forceRefresh = true
        ).perform()
    }

    private fun refreshCurrentUserStatistics() {
        ReadCurrentUserStatistics(
                callback = EmptyReadCallback(),
                mainThread = CoroutineScope(Dispatchers.Main),
                executor = CoroutineScope(Dispatchers.IO),
                repository = RepositoryProvider.instance.provideGroupRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = true,
                preLoad = false).perform()
    }

    /**
     * Forces a read of a single challenge (page 1, limit 1); the callback only logs that it
     * arrived.
     */
    private fun refreshChallenges(data: String) {
        ReadChallenges(
                callback = FunctionReadCallback<List<Challenge>> {
                    ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, "Got current challenge.")
                },
                mainThread = CoroutineScope(Dispatchers.Main),
                executor = CoroutineScope(Dispatchers.IO),
                repository = RepositoryProvider.instance.provideGroupStatsRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = true,
                preLoad = false,
                fromPage = 1,
                limit = 1).perform()
    }


    private fun onUserRecoinsUpdated(data: String) {
        // the payload is not used; only the profile is refreshed
        refreshProfile()
    }

    /**
     * Parses a TransactionCreated payload. When it holds a transaction, this reloads transactions
     * around its creation time and forces user and organisation statistics. A null transaction
     * does nothing beyond the logging. A null createdAt skips the transaction reload but still
     * refreshes both statistics.
     */
    private fun handleTransactionCreated(data: String) {
        ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, data)

        try {
            val response = gson.fromJson(data, TransactionCreatedResponse::class.java)

            response.transaction?.let { tr ->
                ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, "A transaction was created: $tr")

                tr.createdAt?.let { loadTransactions(it) }
                refreshOrganisationStatistics()
                refreshCurrentUserStatistics()
            }
        } catch (e: Throwable) {
            // Any Throwable from parsing or from starting the reads is logged with the raw payload
            // and not rethrown, so handleEvent still records the event time.
            ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, "Cannot parse activities data from: $data")
            ChangersLogger.logException(PushEventHandler::class.java.simpleName, e)
        }
    }

    /**
     * Forces user and organisation statistics; errors from starting the reads are logged with the
     * payload and swallowed.
     */
    private fun handleTreesPlanted(data: String) {

        try {
            ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, "Got tree planted event. Refresh profile and user/org stats.")

            refreshCurrentUserStatistics()
            refreshOrganisationStatistics()
        } catch (e: Throwable) {
            ChangersLogger.logMessage(PushEventHandler::class.java.simpleName, "Cannot parse activities data from: $data")
            ChangersLogger.logException(PushEventHandler::class.java.simpleName, e)
        }
    }


    internal fun handleEvent(event: PusherEvent, data: String?) {

        val currentTimestamp = System.currentTimeMillis()
        val lastEventTimestamp = SharedTimeStore[event.name]
        // Throttles per event kind, keyed by the enum name. If an event was handled at t=0, a
        // repeat at t=45 s is ignored and one at t=61 s is processed.
        if ((currentTimestamp - lastEventTimestamp) < TimeUnit.MINUTES.toMillis(1)) {
            // do not handle repeated events
            return
        }

        // A null payload skips the handler for every kind, yet the timestamp below is still
        // written, so repeats of that event in the next minute are dropped too.
        when (event) {
            PusherEvent.EVENT_TREES_PLANTED -> data?.let { handleTreesPlanted(it) }
            PusherEvent.EVENT_USER_RECOINS_UPDATED -> data?.let { onUserRecoinsUpdated(it) }
            PusherEvent.EVENT_TRANSACTION_CREATED -> data?.let { handleTransactionCreated(it) }
            PusherEvent.EVENT_LEADERBOARD_UPDATED -> data?.let { refreshChallenges(it) }
        }

        // record event handled timestamp
        SharedTimeStore.put(event.name, System.currentTimeMillis())
    }
}
