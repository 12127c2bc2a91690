/*
 * Delivers profile reads to ProfileFragment. A fresh profile is bound to the fragment, and so is a
 * cached one when the read failed. A failure with no cached copy shows a generic connection error
 * instead.
 */
package com.zenrania.changers.view.profile

import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.service.webapi.callbacks.ErrorMapper

internal class ProfileReadCallback(private val fragment: ProfileFragment)
    : ReadEntity.ReadCallback<Profile> {

    override fun onError(throwable: Throwable) {
        ErrorReporter.showError(ErrorMapper.buildConnectionError())
    }

    /**
     * Defers to the interface default, so nothing is bound here.
     */
    override fun onCached(cachedVersion: Profile) {
        super.onCached(cachedVersion)
    }

    override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
        this.fragment.bindProfile(cachedVersion)
    }

    override fun onSuccess(entity: Profile) {
        this.fragment.bindProfile(entity)
    }
}
