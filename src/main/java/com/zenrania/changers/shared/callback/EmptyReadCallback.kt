package com.zenrania.changers.shared.callback

import com.zenrania.changers.domain.usecase.ReadEntity

/**
 * Shim class to allow only overriding the onSuccess or onError calls
 */

public class EmptyReadCallback<T> : ReadEntity.ReadCallback<T> {
    /**
     * Handle non-error completion of the read
     *
     * @param entity the returned entity
     */
    override fun onSuccess(entity: T) {

    }

    /**
     * Handles a failed read
     *
     * @param throwable the failure
     */
    override fun onError(throwable: Throwable) {

    }

    /**
     * In cases where a cached entity exists and there is a data retrieval failure
     *
     * @param throwable      The failure
     * @param cachedVersion The cached entity
     */
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: T) {

    }
}
