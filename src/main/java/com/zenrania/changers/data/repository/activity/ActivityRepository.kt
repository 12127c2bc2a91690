/*
 * Serves activity transactions from a local Couchbase-backed store and from remote endpoints, and
 * posts new manual and custom activities. Each remote method first loads the auth token from
 * authStorage and throws if none is stored. The transaction and summary reads also send the id of
 * the first stored profile. These reads walk the server's pages recursively, adding each page to
 * an accumulator until nextPageUrl is blank, and retry a failing page after a 300 ms pause. Only
 * fetchRemote writes its result to transactionStore, which is the store loadCached filters.
 */
package com.zenrania.changers.data.repository.activity

import com.zenrania.changers.storage.Repository
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.accessors.TransactionRepository
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.activity.ActivityTrackingApi
import com.zenrania.changers.data.web.activity.TransactionApi
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.TransactionSummary
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.model.transaction.ReadSummary
import com.zenrania.changers.domain.model.transaction.ReadTransactions
import com.zenrania.changers.domain.usecase.customactivity.AddCustomActivity
import com.zenrania.changers.domain.usecase.manualentry.CreateManualEntries
import com.couchbase.lite.Database
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Provides activity data history and new user entries
 */
class ActivityRepository(
    private val authStorage: Storage<String>,
    private val activityClient: Retrofit,
    private val couchbase: Database,
) : ReadTransactions.TransactionRepository,
    AddCustomActivity.CustomActivityRepository,
    CreateManualEntries.ManualEntryRepo,
    ReadSummary.SummaryRepository
{
    // Written only by fetchAllTransactions, after every page has arrived, and read by loadCached.
    private val transactionStore: Repository<Transaction> = TransactionRepository(couchbase)
    // Only its first profile is used, as the user id sent on remote reads.
    private val profileStore: Repository<Profile> = ProfileDocumentMapper(couchbase)
    // Both APIs share activityClient: this one serves the paged reads, and customActivityApi
    // serves the creates.
    private val activityApi = TransactionApi(activityClient)
    private val customActivityApi = ActivityTrackingApi(activityClient)

    // Filters the whole local store in memory, with bounds inclusive at both ends, so a
    // transaction starting exactly at fromDate or toDate is kept.
    override fun loadCached(fromDate: String, toDate: String): List<Transaction> {
        return transactionStore.findAll().filter {
            // A transaction without a start time is dropped rather than compared.
            val startTime = it.startTime ?: return@filter false
            // The strings must be in a form Joda's DateTime accepts, or construction throws.
            val start = DateTime(startTime)
            val from = DateTime(fromDate)
            val to = DateTime(toDate)
            // !from.isAfter(start) means start >= from, and !start.isAfter(to) means start <= to.
            !from.isAfter(start) && !start.isAfter(to)
        }
    }

    // Requests every TransactionType, whereas fetchSummaries uses the caller's filter.
    override fun fetchRemote(fromDate: String, toDate: String): List<Transaction> {
        val token = authStorage.load()!!
        // first() throws NoSuchElementException when no profile is stored, before any request is
        // sent.
        return fetchAllTransactions(
            token,
            profileStore.findAll().first().id,
            TransactionType.values().toSet(),
            fromDate,
            toDate
        )
    }

    // Uses the same paging and retry as fetchRemote, but returns the summaries without storing
    // them.
    override fun fetchSummaries(
        fromDate: String,
        toDate: String,
        transactionFilter: List<TransactionType>
    ): List<TransactionSummary> {
        val token = authStorage.load()!!
        return fetchAllTransactionSummaries(
            token,
            profileStore.findAll().first().id,
            transactionFilter.toSet(),
            fromDate,
            toDate,
        )
    }

    // Example: with three pages where page 2 fails once, the calls are page 1, page 2 at attempt
    // 0, page 2 at attempt 1, then page 3, giving four requests. A page gets at most four requests
    // (attempts 0 to 3) before the error is thrown.
    private fun fetchAllTransactionSummaries(
        token: String,
        userId: Long,
        transactionType: Set<TransactionType>,
        fromDate: String,
        toDate: String,
        allItems: List<TransactionSummary> = emptyList(),
        page: Int = 1,
        attempt: Int = 0,
    ): List<TransactionSummary> {
        val req = activityApi.fetchTransactionSummaries(
            token,
            userId,
            transactionType,
            fromDate,
            toDate,
            page
        )
        // execute() runs synchronously on the calling thread, and the Thread.sleep below blocks
        // that same thread.
        val resp = req.execute()
        val data = resp.body()

        if (resp.isSuccessful) {
            // On a successful status, the body and its data list must be non-null or the !!
            // throws. Items are appended in page order.
            val listItems = allItems + data!!.data!!
            // A null or blank nextPageUrl marks the last page.
            if (data.nextPageUrl.isNullOrBlank()) {
                return listItems
            } else {
                // attempt falls back to its default of 0, so each new page gets its own retry
                // budget.
                return fetchAllTransactionSummaries(
                    token,
                    userId,
                    transactionType,
                    fromDate,
                    toDate,
                    listItems,
                    page + 1
                )
            }
        } else {
            // allItems is passed on unchanged, so a retried page is not added twice.
            if (attempt < 3) {
                // retry the same page after a short pause
                Thread.sleep(300)
                return fetchAllTransactionSummaries(
                    token,
                    userId,
                    transactionType,
                    fromDate,
                    toDate,
                    allItems,
                    page,
                    attempt + 1
                )
            } else {
                // Pages already gathered are discarded when this throws.
                throw activityApi.mapResponseError(resp, req)
            }
        }
    }

    private fun fetchAllTransactions(
        token: String,
        userId: Long,
        transactionType: Set<TransactionType>,
        fromDate: String,
        toDate: String,
        allItems: List<Transaction> = emptyList(),
        page: Int = 1,
        attempt: Int = 0,
    ): List<Transaction> {
        val req = activityApi.fetchTransactions(
            token,
            userId,
            transactionType,
            fromDate,
            toDate,
            page
        )
        val resp = req.execute()
        val data = resp.body()

        if (resp.isSuccessful) {
            val listItems = allItems + data!!.data!!
            if (data.nextPageUrl.isNullOrBlank()) {
                // Saving happens only after every page has succeeded, so a failure partway through
                // stores none of the fetched pages.
                transactionStore.saveAll(listItems)
                return listItems
            } else {
                return fetchAllTransactions(
                    token,
                    userId,
                    transactionType,
                    fromDate,
                    toDate,
                    listItems,
                    page + 1
                )
            }
        } else {
            if (attempt < 3) {
                // retry the same page after a short pause
                Thread.sleep(300)
                return fetchAllTransactions(
                    token,
                    userId,
                    transactionType,
                    fromDate,
                    toDate,
                    allItems,
                    page,
                    attempt + 1
                )
            } else {
                throw activityApi.mapResponseError(resp, req)
            }
        }
    }

    // Sends all entries in one request. A failing status throws, while a successful response with
    // no body or no data returns an empty list.
    override fun createEntries(entries: List<CreateManualEntries.ManualEntry>): List<CreateMobilityActivityResponse> {
        val token = authStorage.load()!!
        val req = customActivityApi.createMobilityActivities(token, entries)
        val resp = req.execute()
        val data = resp.body()

        if (!resp.isSuccessful) {
            throw customActivityApi.mapResponseError(resp, req)
        }

        return data?.data ?: emptyList()
    }

    // Shares firstCustomActivity with createFromSpec to check the response and pick its first
    // item.
    override fun createByToken(
        activityToken: String,
        remoteId: Long?
    ): CreateCustomActivityResponse {
        val token = authStorage.load()
        val req = customActivityApi.createCustomActivityWithToken(token!!, activityToken, remoteId)
        val resp = req.execute()
        return firstCustomActivity(resp, req)
    }

    override fun createFromSpec(
        customActivitySpec: CustomActivitySpec,
        remoteId: Long?
    ): CreateCustomActivityResponse {
        val token = authStorage.load()
        val req = customActivityApi.createCustomActivity(token!!, customActivitySpec, remoteId)
        val resp = req.execute()
        return firstCustomActivity(resp, req)
    }

    // Needs a successful HTTP status, a non-null body and the body's own isSuccessful flag, or the
    // mapped error is thrown. If all three hold, a null or empty data list makes the !! throw
    // instead.
    private fun firstCustomActivity(
        response: Response<ResponseData<ArrayList<CreateCustomActivityResponse>>>,
        call: Call<*>
    ): CreateCustomActivityResponse {
        val data = response.body()

        if (response.isSuccessful && data != null && data.isSuccessful) {
            return data.data!!.firstOrNull()!!
        } else {
            throw customActivityApi.mapResponseError(response, call)
        }
    }
}
