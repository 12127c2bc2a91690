package com.zenrania.changers.auth

import android.os.Looper
import com.zenrania.changers.app.App
import com.zenrania.changers.presentation.login.AccountAuthenticator
import com.zenrania.changers.storage.Storage

object AuthTokenCache : Storage<String> {
    val instance: AuthTokenCache get() = this

    /**
     * An empty string means no cached token; write("") clears it so the next off-main-thread load
     * fetches again.
     */
    private var token: String = ""

    /**
     * write and load share the object monitor, so a write cannot interleave with a fetch in load.
     */
    @Synchronized
    override fun write(entity: String) {
        token = entity
    }

    override fun read(): String {
        return load()
    }

    /**
     * Returns the cached token; when it is blank and the call is not on the main thread,
     * the token is fetched for the current account first.
     */
    @Synchronized
    override fun load(): String {
        if (token.isBlank()
            && Looper.myLooper() != Looper.getMainLooper()
        ) {
            val account = AccountAuthenticator.getAccount(App.appContext)
            // With no account the token stays blank, so every later background load repeats the
            // lookup.
            token = account?.let { AccountAuthenticator.fetchAuthToken(it) } ?: ""
        }
        return token
    }
}
