/*
 * Wraps MarketplaceApi with the stored auth token, so callers only pass ids, page numbers and
 * callbacks. Each method reads the token from storage when the request is made and turns it into
 * the Authorization header value through BearerAuthHeaders. Most methods then enqueue the Retrofit
 * call with the given callback, while the single-item lookups return the call unstarted.
 */
package com.zenrania.changers.service.webapi.marketplace

import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.service.webapi.IWebApi
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.web.shared.ServerConfig

class MarketplaceApiClient(private val authRepository: Storage<String>) : IWebApi {

    /**
     * Created once, when the client is constructed, and shared by every request method below.
     */
    private val api: MarketplaceApi =
        createRetrofit().create(MarketplaceApi::class.java)

    override fun authToken(): String {
        // The !! throws a NullPointerException when storage returns null, so every method in this
        // class fails synchronously, before any network call, if no token has been stored.
        return authRepository.load()!!
    }

    override fun endpoint(): String {
        return ServerConfig.url("https://api.service.example/api/")
    }

    fun fetchLotteries(callback: BaseCallback<MarketplaceApi.ListLotteriesResponse>, page: Int) {
        // enqueue runs the request asynchronously, and Retrofit reports the result or failure
        // through the supplied callback.
        api.listLotteries(BearerAuthHeaders.bearerHeader(authToken()), page)
            .enqueue(callback)
    }

    fun fetchVouchers(callback: BaseCallback<MarketplaceApi.ListVouchersResponse>, page: Int) {
        api.listVouchers(BearerAuthHeaders.bearerHeader(authToken()), page)
            .enqueue(callback)
    }

    fun fetchPurchasedLotteries(callback: BaseCallback<MarketplaceApi.ListPurchasedLotteriesResponse>) {
        api.listPurchasedLotteries(BearerAuthHeaders.bearerHeader(authToken())).enqueue(callback)
    }

    fun fetchPurchasedVouchers(callback: BaseCallback<MarketplaceApi.ListPurchasedVouchersResponse>) {
        api.listPurchasedVouchers(BearerAuthHeaders.bearerHeader(authToken()))
            .enqueue(callback)
    }

    fun purchaseLottery(id: Long, callback: BaseCallback<PurchasedLottery>) {
        api.purchaseLottery(BearerAuthHeaders.bearerHeader(authToken()), id).enqueue(callback)
    }

    fun purchaseVoucher(id: Long, callback: BaseCallback<PurchasedVoucher>) {
        api.purchaseVoucher(BearerAuthHeaders.bearerHeader(authToken()), id).enqueue(callback)
    }

    /**
     * Unlike the methods above, this returns the Call without enqueuing it, so the caller must
     * execute or enqueue it itself.
     */
    fun fetchVoucher(id: Long) = api.getVoucher(BearerAuthHeaders.bearerHeader(authToken()), id)

    fun fetchLottery(id: Long) = api.getLottery(BearerAuthHeaders.bearerHeader(authToken()), id)

}
