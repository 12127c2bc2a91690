/*
 * Receives user statistics reads and only logs them, without binding anything to the view. Success
 * logs the entity, and an error logs the throwable whether or not a cached copy exists.
 */
package com.zenrania.changers.view.profile

import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.commonclient.format.ChangersLogger

internal class ProfileUserStatisticsCallback :
    ReadEntity.ReadCallback<UserStatistics> {

    override fun onError(throwable: Throwable) {
        ChangersLogger.logMessage("ViewProfileActivity", "Cannot read about. $throwable")
    }

    /**
     * A cached value falls through to the interface default.
     */
    override fun onCached(cachedVersion: UserStatistics) {
        super.onCached(cachedVersion)
    }

    override fun onErrorWithCached(throwable: Throwable, cachedVersion: UserStatistics) {
        ChangersLogger.logMessage("ViewProfileActivity", "Cannot read about. $throwable")
    }

    override fun onSuccess(entity: UserStatistics) {
        ChangersLogger.logMessage("ViewProfileActivity", "About read. $entity")
    }

}
