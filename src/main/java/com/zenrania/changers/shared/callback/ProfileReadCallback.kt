package com.zenrania.changers.shared.callback

import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.errors.ErrorReporter

/**
 * Reports read failures and passes true to the callback once the profile is read
 */
class ProfileReadCallback (private val callback: ((Boolean) -> Unit)?) : ReadEntity.ReadCallback<Profile> {


    /**
     * Handles a failed read
     *
     * @param throwable the failure
     */
    override fun onError(throwable: Throwable) {
        ErrorReporter.handleThrowable(throwable)
    }

    /**
     * In cases where a cached entity exists and there is a data retrieval failure
     *
     * @param throwable      The failure
     * @param cachedVersion The cached profile
     */
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
        // The cached profile is dropped here; only the failure is reported.
        ErrorReporter.handleThrowable(throwable)

    }

    /**
     * Handle non-error completion of the read
     *
     * @param entity the returned entity
     */
    override fun onSuccess(entity: Profile) {

        // Only a successful read invokes the callback, so it only ever receives true; failures are
        // reported instead.
        callback?.invoke(true)

    }
}
