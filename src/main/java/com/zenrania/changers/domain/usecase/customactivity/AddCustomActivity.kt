/*
 * Creates a custom activity from either a full spec or a token, off the main thread, and reports
 * the outcome on the main thread. Each constructor fills exactly one of token or spec and leaves
 * the other null. perform checks that one is usable, calls the matching repository method and
 * stamps the time into lastAdded under the spec's unique name or the token. It then passes the
 * response, or any thrown error, to the callback.
 */
package com.zenrania.changers.domain.usecase.customactivity

import com.zenrania.changers.domain.model.activity.CreateCustomActivityResponse
import com.zenrania.changers.domain.model.activity.CustomActivitySpec
import com.zenrania.changers.storage.LongStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException

class AddCustomActivity {

    /**
     * Null exactly when the spec constructor was used; spec is null exactly when the token
     * constructor was used.
     */
    private val token: String?
    private val spec: CustomActivitySpec?
    private val repository: CustomActivityRepository
    private val mainThread: CoroutineScope
    private val executor: CoroutineScope
    private val lastAdded: LongStore
    private val callback: ActivityCallback
    /**
     * Passed unchanged to either repository call and may be null.
     */
    private val seconds: Long?

    constructor(
        token: String,
        repository: CustomActivityRepository,
        mainThread: CoroutineScope,
        executor: CoroutineScope,
        lastAdded: LongStore,
        callback: ActivityCallback,
        seconds: Long?
    ) {
        this.token = token
        this.spec = null
        this.repository = repository
        this.mainThread = mainThread
        this.executor = executor
        this.lastAdded = lastAdded
        this.callback = callback
        this.seconds = seconds
    }

    constructor(
        spec: CustomActivitySpec,
        repository: CustomActivityRepository,
        mainThread: CoroutineScope,
        executor: CoroutineScope,
        lastAdded: LongStore,
        callback: ActivityCallback,
        seconds: Long?
    ) {
        this.token = null
        this.spec = spec
        this.repository = repository
        this.mainThread = mainThread
        this.executor = executor
        this.lastAdded = lastAdded
        this.callback = callback
        this.seconds = seconds
    }

    /**
     * Each call launches a new job on executor and performs a new creation; nothing guards against
     * repeated calls.
     */
    fun perform() {
        executor.launch {
            try {
                // A blank token fails here too: a token of only spaces with no spec reaches
                // onError as a NullPointerException, and the repository is never called.
                if (spec == null && (token == null || token.isBlank()))
                    throw NullPointerException("spec and token cannot be both equal to null")

                val createCustomActivityResponse = if (spec != null) {
                    // apply runs after the response returns, so the timestamp is written only when
                    // creation did not throw; the outer val still receives the response itself.
                    repository.createFromSpec(spec, seconds).apply {
                        lastAdded.put(spec.uniqueEntityName, System.currentTimeMillis())
                    }
                } else {
                    // The token is non-null here because the check above would otherwise have
                    // thrown.
                    repository.createByToken(token!!, seconds).apply {
                        lastAdded.put(token, System.currentTimeMillis())
                    }
                }

                mainThread.launch {
                    callback.onSuccess(createCustomActivityResponse)
                }
            } catch (e: Throwable) {
                mainThread.launch {
                    callback.onError(e)
                }
            }
        }
    }

    interface CustomActivityRepository {
        @Throws(IOException::class)
        fun createFromSpec(spec: CustomActivitySpec, seconds: Long?): CreateCustomActivityResponse

        @Throws(IOException::class)
        fun createByToken(token: String, seconds: Long?): CreateCustomActivityResponse
    }

    interface ActivityCallback {
        fun onSuccess(createCustomActivityResponse: CreateCustomActivityResponse)
        fun onError(error: Throwable)
    }

}
