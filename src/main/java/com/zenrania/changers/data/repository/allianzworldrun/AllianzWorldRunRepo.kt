/*
 * Reads world run info from the server on every call, with no local copy. load simply forwards to
 * read, and write always throws.
 */
package com.zenrania.changers.data.repository.allianzworldrun

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo
import com.zenrania.changers.data.web.allianzworldrun.AllianzWorldRunApi
import retrofit2.Retrofit

class AllianzWorldRunRepo(
    private val credentialsRepo: Storage<String>,
    sstClient: Retrofit
) : Storage<AllianzWorldRunInfo> {

    private val api = AllianzWorldRunApi(sstClient)

    override fun read(): AllianzWorldRunInfo? {
        // The stored token must be non-null, or the !! operator throws.
        val token = credentialsRepo.load()!!
        val response = api.fetchWorldRunInfo(token)

        val result = response.execute()
        val data = result.body()

        // A successful status returns the body as it is, which may be null.
        if (result.isSuccessful) {
            return data
        } else {
            throw api.mapResponseError(result, response)
        }
    }

    override fun load(): AllianzWorldRunInfo? {
        return read()
    }

    override fun write(entity: AllianzWorldRunInfo): Nothing {
        throw NotImplementedError("This action is not supported")
    }
}
