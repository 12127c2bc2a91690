/*
 * Asks the server whether a passphrase matches an organisation, through a Retrofit interface built
 * from the injected client. match runs the call synchronously and maps the reply to an Either. The
 * result is Right(EMAIL) or Right(PASSPHRASE) on a match, or Left(Unit) when neither flag is true,
 * and any failed or unsuccessful reply throws UnknownException.
 */
package com.zenrania.changers.data.web.organisation

import com.zenrania.changers.data.repository.UnknownException
import com.zenrania.changers.data.web.errorhandling.ApiError
import com.zenrania.changers.data.web.shared.ResponseData
import com.zenrania.changers.domain.model.challenge.OrganisationMatchResponseData
import com.zenrania.changers.domain.model.shared.Either
import com.zenrania.changers.domain.model.shared.Left
import com.zenrania.changers.domain.model.shared.Right
import com.zenrania.changers.domain.usecase.onboarding.ValidatePassphrase

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

class PassphraseMatchService(sstClient: Retrofit) : ValidatePassphrase.PassphraseMatcher {
    private val api = sstClient.create(MatchApi::class.java)

    interface MatchApi {
        // The passphrase is sent as a URL path segment.
        @GET("organisation/match/{match_handle}")
        @Headers("Content-Type: application/json")
        fun matchOrganization(@Path("match_handle") matchHandle: String): Call<ResponseData<OrganisationMatchResponseData>>
    }

    override fun match(passphrase: String): Either<Any, ValidatePassphrase.Match> {
        val call = api.matchOrganization(passphrase)

        // execute blocks the calling thread, so match must not run on Android's main thread, and
        // network IOExceptions are not caught here.
        val response = call.execute()

        val body = response.body()
        // A 2xx reply with a null body, or a body that reports failure, also throws, with the HTTP
        // status passed to ApiError.fromCode.
        if (!response.isSuccessful || body == null ||  !body.isSuccessful) {
            throw UnknownException(ApiError.fromCode(response.code()), call)
        }

        // The email flag is checked first, so when both flags are true the result is EMAIL.
        if (body.data?.emailMatch == true) {
            return Right(ValidatePassphrase.Match.EMAIL)
        }

        if (body.data?.passphraseMatch == true) {
            return Right(ValidatePassphrase.Match.PASSPHRASE)
        }

        return Left(Unit)
    }

}
