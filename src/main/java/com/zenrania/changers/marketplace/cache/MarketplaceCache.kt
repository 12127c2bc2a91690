/*
 * Keeps four marketplace lists (available lotteries, available vouchers, purchased lotteries,
 * purchased vouchers) in memory, backed by one repository each, and refreshes them from the
 * server. The first call to a list getter triggers loadFromDb, which reads the stored rows,
 * notifies listeners and then starts a server refresh for each list. Server results arrive in the
 * nested callbacks, which merge them into the maps, persist them and notify listeners on the main
 * looper. For each list, a "loaded" flag and a "fetching" flag coordinate this: the first gates
 * the DB load, the second stops a refresh from starting while one is running.
 */
package com.zenrania.changers.marketplace.cache

import android.os.Handler
import android.os.Looper
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.marketplace.LotteryMapper
import com.zenrania.changers.data.marketplace.PurchasedLotteryMapper
import com.zenrania.changers.data.marketplace.PurchasedVoucherMapper
import com.zenrania.changers.data.marketplace.VoucherStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.marketplace.MarketplaceApi
import com.zenrania.changers.service.webapi.marketplace.MarketplaceApiClient
import com.zenrania.changers.storage.Repository
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.Listenable
import com.zenrania.commonclient.format.WeakReferenceSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An in-memory and on-disk cache of lots and vouchers.
 * Data is persisted on disk in order to present data to user as soon as possible.
 */
object MarketplaceCache : Listenable<MarketplaceCache.MarketplaceListener> {
    /**
     * One instance is made per page request. It carries the lotteries gathered from earlier pages
     * and the page number it asked for, so onSuccess can request the next page and know the full
     * result at the end.
     */
    private class LotteryFetchCallback(
        private val list: List<Lottery>,
        private val page: Int
    ) : BaseCallback<MarketplaceApi.ListLotteriesResponse>() {
        /**
         * Both error hooks clear the fetching flag. Without this, a failed request would leave
         * fetchAvailableLotteriesIfNeeded returning early for the rest of the process.
         */
        override fun shouldSkipDefaultError(): Boolean {
            availableLotteriesFetching.set(false)
            return false
        }

        override fun shouldSkipDialog(
            error: ErrorInfo,
            info: Int
        ): Boolean {
            AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "ERROR FETCHING AVAILABLE LOTTERIES: $error")
            availableLotteriesFetching.set(false)
            return false
        }

        override fun onSuccess(data: MarketplaceApi.ListLotteriesResponse) {
            // The work runs in a coroutine on the main dispatcher, so the repository writes and
            // map updates below run on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                val items = data.items.orEmpty()
                val pg = data.page
                lotteryDao.saveAll(items)
                // Map plus replaces the entries whose ids appear on this page and keeps every
                // other id, including ones loaded from the DB or earlier pages.
                availableLotteries = availableLotteries.plus(items.map { Pair(it.id, it) })
                // Accumulates all items seen in this fetch chain; the next page callback receives
                // it as its list.
                val listOfLotteries = list + items
                // More pages left on the server: fetch the next one
                if ((pg?.end ?: 0) < (pg?.total ?: 0)) {
                    // For example, with total 45 and pages ending at 20, 40 and 45, pages 1, 2 and
                    // 3 are requested and the third one finishes the chain. If the response has no
                    // page info, the check is 0 < 0, so the page is treated as the last one.
                    fetchAvailableLotteries(page + 1, listOfLotteries)
                } else {
                    // These flags change only on the last page. The fetching flag stays true
                    // across intermediate pages, so refresh calls made in the meantime are
                    // ignored.
                    availableLotteriesLoaded.set(true)
                    availableLotteriesFetching.set(false)
                    // Entries missing from the server's list are replaced via asExpired()
                    for ((id, item) in availableLotteries) {
                        // Items from this chain have already replaced their ids in the map, so the
                        // equality check fails for ids the server did not list in this run. Each
                        // of those is stored again as a copy and saved. The loop walks the map
                        // that existed when it started, because each reassignment creates a new
                        // map.
                        if (!listOfLotteries.contains(item)) {
                            val lottery = item.copy()
                            availableLotteries = availableLotteries.plus(Pair(id, lottery))
                            lotteryDao.save(lottery)
                        }
                    }
                    // The runnable runs on a later turn of the main looper, and values.toList()
                    // reads the map at that moment.
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onLotteriesLoaded(availableLotteries.values.toList())
                        }
                    }
                }
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "GOT ${items.size} AVAILABLE LOTTERIES")
                // The counter only numbers the log lines. Each page logs every cached lottery, not
                // only the new ones.
                var i = 0;
                for ((id, item) in availableLotteries) {
                    AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "$i. $item")
                    i++
                }
            }
        }
    }

    /**
     * Follows the same paging, merging and notification flow as LotteryFetchCallback, but for
     * vouchers and their repository.
     */
    private class VoucherFetchCallback(
        private val list: List<Voucher>,
        private val page: Int
    ) : BaseCallback<MarketplaceApi.ListVouchersResponse>() {
        /**
         * Clears the voucher fetching flag on either error path, so a later refresh can start.
         */
        override fun shouldSkipDefaultError(): Boolean {
            availableVouchersFetching.set(false)
            return false
        }

        override fun shouldSkipDialog(
            error: ErrorInfo,
            info: Int
        ): Boolean {
            AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "ERROR FETCHING AVAILABLE VOUCHERS: $error")
            availableVouchersFetching.set(false)
            return false
        }

        override fun onSuccess(data: MarketplaceApi.ListVouchersResponse) {
            GlobalScope.launch(Dispatchers.Main) {
                val items = data.items.orEmpty()
                val pg = data.page
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "GOT ${items.size} AVAILABLE VOUCHERS")

                voucherDao.saveAll(items)

                availableVouchers = availableVouchers.plus(items.map { Pair(it.id, it) })

                val listOfVouchers = list + items

                // More pages left on the server: fetch the next one
                if ((pg?.end ?: 0) < (pg?.total ?: 0)) {
                    // Same end-versus-total paging rule as the lottery chain; a missing page
                    // object ends the chain after this page.
                    fetchAvailableVouchers(page + 1, listOfVouchers)
                } else {
                    availableVouchersLoaded.set(true)
                    availableVouchersFetching.set(false)
                    // Entries missing from the server's list are replaced via asExpired()
                    for ((id, item) in availableVouchers) {
                        // Cached vouchers that are not equal to any item in this run are re-put as
                        // copies and saved again. The iteration uses the map as it was before the
                        // loop started.
                        if (!listOfVouchers.contains(item)) {
                            val voucher = item.copy()
                            availableVouchers = availableVouchers.plus(Pair(id, voucher))
                            voucherDao.save(voucher)
                        }
                    }
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onVouchersLoaded(availableVouchers.values.toList())
                        }
                    }
                }
            }
        }
    }

    private val listenerSet: WeakReferenceSet<MarketplaceListener> = WeakReferenceSet()
    override fun getListeners(): WeakReferenceSet<MarketplaceListener> = listenerSet
    /**
     * The client is built with AuthTokenCache, the same object the IfNeeded methods read to decide
     * whether to fetch.
     */
    private val api = MarketplaceApiClient(AuthTokenCache)
    /**
     * Each repository mirrors one of the four maps below. Writes go both to the repository and to
     * the map, and loadFromDb reads them back.
     */
    private val purchasedVoucherDao: Repository<PurchasedVoucher> = PurchasedVoucherMapper(App.couchbase)
    private val purchasedLotteryDao: Repository<PurchasedLottery> = PurchasedLotteryMapper(App.couchbase)
    private val voucherDao: Repository<Voucher> = VoucherStore(App.couchbase)
    private val lotteryDao: Repository<Lottery> = LotteryMapper(App.couchbase)

    /**
     * A flag becomes true after its DB load or after its server fetch completes. isInitialized
     * needs all four, so the getters keep calling loadFromDb until every list is marked loaded.
     */
    private val availableVouchersLoaded = AtomicBoolean(false)
    private val purchasedVouchersLoaded = AtomicBoolean(false)
    private val availableLotteriesLoaded = AtomicBoolean(false)
    private val purchasedLotteriesLoaded = AtomicBoolean(false)

    /**
     * A flag is true from the start of a request until an error hook or the final success step
     * clears it. The IfNeeded methods skip fetching while it is set.
     */
    private val availableVouchersFetching = AtomicBoolean(false)
    private val purchasedVouchersFetching = AtomicBoolean(false)
    private val availableLotteriesFetching = AtomicBoolean(false)
    private val purchasedLotteriesFetching = AtomicBoolean(false)

    /**
     * These are read-only maps that are replaced as a whole. A list taken with values.toList() is
     * not affected by later reassignments.
     */
    private var availableVouchers = mapOf<Long, Voucher>()
    private var availableLotteries = mapOf<Long, Lottery>()
    private var purchasedVouchers = mapOf<Long, PurchasedVoucher>()
    private var purchasedLotteries = mapOf<Long, PurchasedLottery>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The default arguments start a fresh chain at page 1. LotteryFetchCallback calls this again
     * with the next page and the items accumulated so far.
     */
    private fun fetchAvailableLotteries(page: Int = 1, list: List<Lottery> = emptyList()) {
        AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "FETCHING AVAILABLE LOTTERIES")
        availableLotteriesFetching.set(true)
        api.fetchLotteries(LotteryFetchCallback(list, page), page)
    }

    private fun fetchAvailableVouchers(page: Int = 1, list: List<Voucher> = emptyList()) {
        AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "FETCHING AVAILABLE VOUCHERS")
        availableVouchersFetching.set(true)
        api.fetchVouchers(VoucherFetchCallback(list, page), page)
    }

    /**
     * Blocks on execute(), so it must not run on the main thread; the callbacks in this file call
     * it inside withContext(Dispatchers.IO). With the default retryCount of 3 it makes up to 4
     * attempts, sleeping 500 ms before each retry (1.5 s in total). A successful response with a
     * null body counts as success and returns null without retrying.
     */
    fun fetchLotteryById(
        id: Long,
        retryCount: Int = 3,
        currentRetry: Int = 0
    ): Lottery? {
        val execute = api.fetchLottery(id).execute()
        return if (execute.isSuccessful && (execute.body() == null || execute.body()?.isSuccessful == true)) {
            // A fetched lottery is merged into availableLotteries and saved, so later
            // getLotteryById calls find it.
            execute.body()?.data?.let {
                availableLotteries = availableLotteries.plus(Pair(it.id, it))
                lotteryDao.save(it)
                it
            }
        } else {
            // Recursion depth is bounded by retryCount. A negative retryCount means no retries.
            if (currentRetry < retryCount) {
                // LET'S GIVE A LITTLE BREATHING ROOM
                Thread.sleep(500)
                fetchLotteryById(id, retryCount, currentRetry + 1)
            } else {
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "Lottery NOT AVAILABLE: $id")
                null
            }
        }
    }

    private fun fetchPurchasedLotteries() {
        purchasedLotteriesFetching.set(true)
        AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "FETCHING MY LOTTERIES")
        api.fetchPurchasedLotteries(PurchasedLotteryFetchCallback())
    }

    private fun fetchPurchasedVouchers() {
        purchasedVouchersFetching.set(true)
        AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "FETCHING MY VOUCHERS")
        api.fetchPurchasedVouchers(PurchasedVoucherFetchCallback())
    }

    /**
     * Also blocks on execute(). Only the HTTP status is checked here, not any success field in the
     * body. Retries wait 1000 ms, so the defaults give up to 4 attempts and 3 s of sleeping before
     * it logs and returns null.
     */
    fun fetchVoucherById(
        id: Long,
        retryCount: Int = 3,
        currentRetry: Int = 0
    ): Voucher? {
        val result = api.fetchVoucher(id).execute()
        return if (result.isSuccessful) {
            result.body()?.data?.let {
                voucherDao.save(it)
                availableVouchers = availableVouchers.plus(Pair(it.id, it))
                it
            }
        } else {
            if (currentRetry < retryCount) {
                // LET'S GIVE A LITTLE BREATHING ROOM
                Thread.sleep(1000)
                fetchVoucherById(id, retryCount, currentRetry + 1)
            } else {
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "VOUCHER NOT AVAILABLE: $id")
                null
            }
        }
    }

    /**
     * True only after all four lists have been loaded, from the DB or the server. Until then,
     * every getter call goes through loadFromDb.
     */
    private fun isInitialized() =
        (availableLotteriesLoaded.get() && availableVouchersLoaded.get() && purchasedLotteriesLoaded.get() && purchasedVouchersLoaded.get())

    /**
     * Launching on Dispatchers.Main queues the coroutine, so the calling getter returns the
     * current map before this code runs. Each list is handled separately and skipped once its flag
     * is set: stored rows are merged in, the list is marked loaded, listeners are notified only if
     * the list is not empty, and a server refresh is started.
     */
    private fun loadFromDb() {
        GlobalScope.launch(Dispatchers.Main) {
            if (!availableVouchersLoaded.get()) {
                // Stored rows overwrite in-memory entries that share an id.
                availableVouchers = availableVouchers.plus(loadAvailableVouchersFromDb().map { Pair(it.id, it) })
                availableVouchersLoaded.set(true)
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "Loaded ${availableVouchers.size} available vouchers from DB")
                if (availableVouchers.isNotEmpty()) {
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onVouchersLoaded(availableVouchers.values.toList())
                        }
                    }
                }
                // The refresh starts only for a list loaded in this pass. It still depends on the
                // token and fetching-flag checks inside the IfNeeded method.
                fetchAvailableVouchersIfNeeded()
            }

            if (!availableLotteriesLoaded.get()) {
                availableLotteries = availableLotteries.plus(loadAvailableLotteriesFromDb().map { Pair(it.id, it) })
                availableLotteriesLoaded.set(true)
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "Loaded ${availableLotteries.size} available lots from DB")
                if (availableLotteries.isNotEmpty()) {
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onLotteriesLoaded(availableLotteries.values.toList())
                        }
                    }
                }
                fetchAvailableLotteriesIfNeeded()
            }

            if (!purchasedVouchersLoaded.get()) {
                purchasedVouchers = purchasedVouchers.plus(loadPurchasedVouchersFromDb().map { Pair(it.id, it) })
                purchasedVouchersLoaded.set(true)
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "Loaded ${purchasedVouchers.size} purchased vouchers from DB")
                if (purchasedVouchers.isNotEmpty()) {
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onPurchasedVouchersLoaded(purchasedVouchers.values.toList())
                        }
                    }
                }
                fetchPurchasedVouchersIfNeeded()
            }

            if (!purchasedLotteriesLoaded.get()) {
                purchasedLotteries = purchasedLotteries.plus(loadPurchasedLotteriesFromDb().map { Pair(it.id, it) })
                purchasedLotteriesLoaded.set(true)
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "Loaded ${purchasedLotteries.size} purchased lots from DB")
                if (purchasedLotteries.isNotEmpty()) {
                    mainHandler.post {
                        for (listener in listeners.snapshot()) {
                            listener.onPurchasedLotteriesLoaded(purchasedLotteries.values.toList())
                        }
                    }
                }
                fetchPurchasedLotteriesIfNeeded()
            }
        }
    }

    private fun loadAvailableLotteriesFromDb(): List<Lottery> {
        return lotteryDao.findAll()
    }

    private fun loadAvailableVouchersFromDb(): List<Voucher> {
        return voucherDao.findAll()
    }

    private fun loadPurchasedLotteriesFromDb(): List<PurchasedLottery> {
        return purchasedLotteryDao.findAll()
    }

    private fun loadPurchasedVouchersFromDb(): List<PurchasedVoucher> {
        return purchasedVoucherDao.findAll()
    }

    /**
     * Writes to the repository first and then to memory. No listener is notified, so observers
     * learn of the purchase only on the next purchased-lottery fetch.
     */
    fun addPurchasedLottery(purchasedLottery: PurchasedLottery) {
        purchasedLotteryDao.save(purchasedLottery)
        purchasedLotteries = purchasedLotteries.plus(Pair(purchasedLottery.id, purchasedLottery))
    }

    /**
     * Same order as addPurchasedLottery: repository, then map, with no listener notification.
     */
    fun addPurchasedVoucher(purchasedVoucher: PurchasedVoucher) {
        purchasedVoucherDao.save(purchasedVoucher)
        purchasedVouchers = purchasedVouchers.plus(Pair(purchasedVoucher.id, purchasedVoucher))
    }

    /**
     * On first use this can return an empty list, because loadFromDb finishes later; the result is
     * delivered through onLotteriesLoaded.
     */
    fun getAvailableLotteries(): List<Lottery> {
        if (!isInitialized()) {
            loadFromDb()
        }
        val lotteries = availableLotteries.values.toList()
        return lotteries
    }

    fun getAvailableVouchers(): List<Voucher> {
        if (!isInitialized()) {
            loadFromDb()
        }
        val vouchers = availableVouchers.values.toList()
        return vouchers
    }

    /**
     * The purchased entry is looked up only to log it. The result comes from availableLotteries
     * alone, so a null or unknown id gives null.
     */
    fun getLotteryById(id: Long?): Lottery? {
        val myLot = purchasedLotteries[id]
        val availLot = availableLotteries[id]
        AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "_myLotteries[$id]=$myLot")
        return availLot
    }

    /**
     * Like the other getters, this returns what is in memory now and may start the asynchronous DB
     * load.
     */
    fun getPurchasedLotteries(): List<PurchasedLottery> {
        if (!isInitialized()) {
            loadFromDb()
        }
        return purchasedLotteries.values.toList()
    }

    fun getPurchasedVouchers(): List<PurchasedVoucher> {
        if (!isInitialized()) {
            loadFromDb()
        }
        return purchasedVouchers.values.toList()
    }

    /**
     * A null id matches no key and returns null. This is a pure lookup and never triggers loading.
     */
    fun getPurchasedLotteryById(id: Long?): PurchasedLottery? {
        return purchasedLotteries[id]
    }

    fun getPurchasedVoucherById(id: Long?): PurchasedVoucher? {
        return purchasedVouchers[id]
    }

    fun getVoucherById(id: Long?): Voucher? {
        return availableVouchers[id]
    }

    /**
     * Explicitly runs a download of available lotteries from the server.
     */
    fun fetchAvailableLotteriesIfNeeded() {
        // IF WE'RE SIGNED OUT - WE'RE NOT FETCHING
        if (AuthTokenCache.load().isEmpty()) {
            return
        }
        // Returning here keeps a page chain that is already running from being started a second
        // time.
        if (availableLotteriesFetching.get()) {
            return
        }
        // Always restarts from page 1 with an empty list.
        fetchAvailableLotteries()
    }

    /**
     * Explicitly runs a download of available vouchers from the server.
     */
    fun fetchAvailableVouchersIfNeeded() {
        // IF WE'RE SIGNED OUT - WE'RE NOT FETCHING
        if (AuthTokenCache.load().isEmpty()) {
            return
        }
        if (availableVouchersFetching.get()) {
            return
        }
        fetchAvailableVouchers()
    }

    /**
     * Explicitly runs a download of purchased lotteries from the server.
     */
    fun fetchPurchasedLotteriesIfNeeded() {
        // IF WE'RE SIGNED OUT - WE'RE NOT FETCHING
        if (AuthTokenCache.load().isEmpty()) {
            return
        }
        if (purchasedLotteriesFetching.get()) {
            return
        }
        fetchPurchasedLotteries()
    }

    /**
     * Explicitly runs a download of purchased vouchers from the server.
     */
    fun fetchPurchasedVouchersIfNeeded() {
        // IF WE'RE SIGNED OUT - WE'RE NOT FETCHING
        if (AuthTokenCache.load().isEmpty()) {
            return
        }
        if (purchasedVouchersFetching.get()) {
            return
        }
        fetchPurchasedVouchers()
    }

    /**
     * A single request with no paging. Its success path also fetches any lotteries that purchases
     * refer to but that are not cached yet.
     */
    private class PurchasedLotteryFetchCallback :
        BaseCallback<MarketplaceApi.ListPurchasedLotteriesResponse>() {
        override fun shouldSkipDefaultError(): Boolean {
            purchasedLotteriesFetching.set(false)
            return false
        }

        override fun shouldSkipDialog(
            error: ErrorInfo,
            info: Int
        ): Boolean {
            AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "ERROR FETCHING PURCHASED LOTS: $error")
            purchasedLotteriesFetching.set(false)
            return false
        }

        override fun onSuccess(data: MarketplaceApi.ListPurchasedLotteriesResponse) {
            GlobalScope.launch(Dispatchers.Main) {
                // Despite its name, this is the list of purchased items from the response.
                val hashMap = data.items.orEmpty()
                purchasedLotteries = purchasedLotteries.plus(hashMap.map { Pair(it.id, it) })
                // Clearing and then saving makes the repository hold exactly this response. The
                // in-memory map is merged instead, so ids missing from the response stay in
                // memory.
                purchasedLotteryDao.clear()
                purchasedLotteryDao.saveAll(hashMap)
                // Both flags are updated before the missing lotteries are fetched, so another
                // purchased-lottery refresh can start while those lookups run.
                purchasedLotteriesFetching.set(false)
                purchasedLotteriesLoaded.set(true)
                for (entry in hashMap) {
                    if (!availableLotteries.containsKey(entry.lotteryId)) {
                        // Each missing lottery is fetched one at a time on the IO dispatcher, and
                        // the coroutine is suspended on Main meanwhile. Each lookup can take
                        // several seconds when retries happen.
                        withContext(Dispatchers.IO) { fetchLotteryById(entry.lotteryId) }
                    }
                }
                mainHandler.post {
                    for (listener in listeners.snapshot()) {
                        // Listeners receive only this response's items, not the merged map.
                        listener.onPurchasedLotteriesLoaded(hashMap)
                    }
                }
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "GOT ${hashMap.size} PURCHASED LOTS")
            }
        }
    }

    private class PurchasedVoucherFetchCallback :
        BaseCallback<MarketplaceApi.ListPurchasedVouchersResponse>() {
        /**
         * Either error hook clears the voucher-purchase fetching flag, so
         * fetchPurchasedVouchersIfNeeded can run again.
         */
        override fun shouldSkipDefaultError(): Boolean {
            purchasedVouchersFetching.set(false)
            return false
        }

        override fun shouldSkipDialog(error: ErrorInfo, info: Int): Boolean {
            purchasedVouchersFetching.set(false)
            AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "ERROR FETCHING PURCHASED VOUCHERS")
            return false
        }

        override fun onSuccess(data: MarketplaceApi.ListPurchasedVouchersResponse) {
            GlobalScope.launch(Dispatchers.Main) {
                val hashMap = data.items.orEmpty()
                // Merged into memory first. The repository is then cleared and rewritten to match
                // this response exactly.
                purchasedVouchers = purchasedVouchers.plus(hashMap.map { Pair(it.id, it) })
                purchasedVoucherDao.clear()
                purchasedVoucherDao.saveAll(hashMap)
                for (entry in hashMap) {
                    if (!availableVouchers.containsKey(entry.voucherId)) {
                        // Runs a blocking fetchVoucherById on the IO dispatcher for each purchase
                        // whose voucher is not cached, one after another.
                        withContext(Dispatchers.IO) { fetchVoucherById(entry.voucherId) }
                    }
                }
                // Unlike the lottery version, these flags change only after the missing vouchers
                // have been fetched, so refresh calls stay blocked until the lookups finish.
                purchasedVouchersFetching.set(false)
                purchasedVouchersLoaded.set(true)
                mainHandler.post {
                    for (listener in listeners.snapshot()) {
                        // Only the items from this response are passed to listeners.
                        listener.onPurchasedVouchersLoaded(hashMap)
                    }
                }
                AppLogger.logMessage(MarketplaceCache::class.java.simpleName, "GOT ${hashMap.size} PURCHASED VOUCHERS")
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when lots and vouchers are loaded and ready for presentation
     */
    interface MarketplaceListener {

        /**
         * Called when available lots are ready
         *
         * @param lotteries A [List] of available lots
         */
        fun onLotteriesLoaded(lotteries: List<Lottery>)

        /**
         * Called when available vouchers are ready
         *
         * @param vouchers A [List] of available vouchers
         */
        fun onVouchersLoaded(vouchers: List<Voucher>)

        /**
         * Called when purchased vouchers are ready
         *
         * @param vouchers A [List] of purchased vouchers
         */
        fun onPurchasedVouchersLoaded(vouchers: List<PurchasedVoucher>)

        /**
         * Called when purchased lots are ready
         *
         * @param lotteries A [List] of purchased lots
         */
        fun onPurchasedLotteriesLoaded(lotteries: List<PurchasedLottery>)
    }
}
