/*
 * Declares the Retrofit interface for the marketplace endpoints: paged lottery and voucher
 * listings, the caller's purchased items, single-item lookups and purchase requests. Each method
 * takes the Authorization header value as its first argument and returns an unstarted Call
 * wrapping a ResponseData envelope, so the caller decides whether to enqueue or execute it. The
 * nested response classes give the shape of the list payloads that Gson fills from the JSON body.
 */
package com.zenrania.changers.service.webapi.marketplace

import com.zenrania.changers.data.web.shared.PageData
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.marketplace.PurchasedVoucher
import com.zenrania.changers.domain.model.marketplace.Voucher
import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MarketplaceApi {

    /**
     * The page number is sent as a query parameter, so page 2 requests lottery/?page=2, and the
     * paging data for the result comes back in ListLotteriesResponse.page.
     */
    @Headers("Content-Type: application/json")
    @GET("lottery/")
    fun listLotteries(
        @Header("Authorization") bearer: String, @Query("page") page: Int
    ): Call<ResponseData<ListLotteriesResponse>>

    /**
     * No page parameter is sent for purchased items, and the response class has no paging field.
     */
    @Headers("Content-Type: application/json")
    @GET("lottery/lots/purchased/")
    fun listPurchasedLotteries(
        @Header("Authorization") bearer: String
    ): Call<ResponseData<ListPurchasedLotteriesResponse>>

    @Headers("Content-Type: application/json")
    @GET("voucher/")
    fun listVouchers(
        @Header("Authorization") bearer: String, @Query("page") page: Int
    ): Call<ResponseData<ListVouchersResponse>>

    @Headers("Content-Type: application/json")
    @GET("voucher/codes/purchased/")
    fun listPurchasedVouchers(
        @Header("Authorization") bearer: String
    ): Call<ResponseData<ListPurchasedVouchersResponse>>

    /**
     * The id replaces {id} in the path, so id 42 posts to lottery/42/purchase with no request
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST("lottery/{id}/purchase")
    fun purchaseLottery(
        @Header("Authorization") bearer: String, @Path("id") id: Long
    ): Call<ResponseData<PurchasedLottery>>

    @Headers("Content-Type: application/json")
    @POST("voucher/{id}/purchase")
    fun purchaseVoucher(
        @Header("Authorization") bearer: String, @Path("id") id: Long
    ): Call<ResponseData<PurchasedVoucher>>

    @Headers("Content-Type: application/json")
    @GET("voucher/{id}")
    fun getVoucher(
        @Header("Authorization") bearer: String, @Path("id") id: Long
    ): Call<ResponseData<Voucher>>

    @Headers("Content-Type: application/json")
    @GET("lottery/{id}")
    fun getLottery(
        @Header("Authorization") bearer: String, @Path("id") id: Long
    ): Call<ResponseData<Lottery>>

    /**
     * Both fields are nullable, so a body without items or _page leaves them null and callers must
     * check before use.
     */
    data class ListLotteriesResponse(
        @SerializedName("items") val items: List<Lottery>?,
        @SerializedName("_page") val page: PageData?
    )

    data class ListVouchersResponse(
        @SerializedName("items") val items: List<Voucher>?,
        @SerializedName("_page") val page: PageData?
    )

    data class ListPurchasedLotteriesResponse(
        @SerializedName("items") val items: List<PurchasedLottery>?
    )

    data class ListPurchasedVouchersResponse(
        @SerializedName("items") val items: List<PurchasedVoucher>?
    )
}
