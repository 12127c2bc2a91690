/*
 * Builds Retrofit calls for a user's transaction statistics: monthly summaries and a paged list of
 * daily transactions. Both public methods turn the set of transaction types into one
 * comma-separated query value, wrap the token as a bearer header, and pass the rest straight
 * through to the interface. The interface paths already fix the grouping and, for transactions, a
 * limit of 20.
 */
package com.zenrania.changers.data.web.activity

import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.activity.Transaction
import com.zenrania.changers.domain.model.activity.TransactionSummary
import com.zenrania.changers.domain.model.tracking.TransactionType
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

class TransactionApi(activityClient: Retrofit) :
    BaseApiClient<TransactionApi.TransactionWebApi>(activityClient) {

    protected val webApi: TransactionWebApi = activityClient.create(TransactionWebApi::class.java)

    fun fetchTransactionSummaries(
        authToken: String,
        userId: Long,
        transactionTypes: Set<TransactionType>,
        startDate: String,
        endDate: String,
        page: Int
    ): Call<ResponseData<List<TransactionSummary>>> {
        // Codes are joined in the set's iteration order, so types with codes a and b give a,b. An
        // empty set gives an empty string.
        val commaSeparatedTransactionTypes = transactionTypes.map { it.code }.joinToString(",")
        return webApi.requestTransactionSummaries(
            BearerAuthHeaders.bearerHeader(authToken),
            userId,
            commaSeparatedTransactionTypes,
            startDate,
            endDate,
            page
        )
    }

    /**
     * Same query as fetchTransactionSummaries, sent to the transactions path. Dates are sent
     * exactly as given, so their format is the caller's responsibility.
     */
    fun fetchTransactions(
        authToken: String,
        userId: Long,
        transactionTypes: Set<TransactionType>,
        startDate: String,
        endDate: String,
        page: Int
    ): Call<ResponseData<List<Transaction>>> {
        val commaSeparatedTransactionTypes = transactionTypes.map { it.code }.joinToString(",")
        return webApi.requestTransactions(
            BearerAuthHeaders.bearerHeader(authToken),
            userId,
            commaSeparatedTransactionTypes,
            startDate,
            endDate,
            page
        )
    }

    interface TransactionWebApi {
        @Headers("Content-Type: application/json")
        @GET("statistics/users/{user_id}/summary?group_by=month")
        fun requestTransactionSummaries(
            @Header("Authorization") bearerToken: String,
            @Path("user_id") userId: Long,
            @Query("transaction_types") transactionTypes: String,
            @Query("start_time") startDate: String,
            @Query("end_time") endDate: String,
            @Query("page") page: Int
        ): Call<ResponseData<List<TransactionSummary>>>

        /**
         * page is sent unchanged next to the fixed limit=20 and group_by=day.
         */
        @Headers("Content-Type: application/json")
        @GET("statistics/users/{user_id}/transactions?group_by=day&limit=20")
        fun requestTransactions(
            @Header("Authorization") bearerToken: String,
            @Path("user_id") userId: Long,
            @Query("transaction_types") transactionTypes: String,
            @Query("start_time") startDate: String,
            @Query("end_time") endDate: String,
            @Query("page") page: Int
        ): Call<ResponseData<List<Transaction>>>

    }

}
