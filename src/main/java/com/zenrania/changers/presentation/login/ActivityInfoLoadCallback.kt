/*
 * Handles the activity-info read that LoginPresenter starts during login. A success is saved
 * locally and counted as one more completed step on the shared counter. Any failure ends the whole
 * load through onFinish.
 */
package com.zenrania.changers.presentation.login

import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.ActivityInfoMapper
import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.usecase.ReadActivityInfo
import com.zenrania.commonclient.format.ChangersLogger
import java.util.concurrent.atomic.AtomicInteger

class ActivityInfoLoadCallback(private val onFinish: () -> Unit,
                               private val onStep: (Int) -> Unit,
                               private val counter: AtomicInteger) :
        ReadActivityInfo.ActivityInfoCallback {

    override fun onError(throwable: Throwable) {
        ChangersLogger.logError(LoginPresenter::class.java.simpleName, "CANNOT GET ACTIVITY INFO: " + throwable.message, throwable)
        onFinish()
    }

    /**
     * The cached copy is ignored, so this path behaves exactly like a plain error.
     */
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: Collection<ActivityInfo>) {
        onError(throwable)
    }

    /**
     * saveAll runs before the counter is bumped, so the entries have been handed to the mapper by
     * the time the presenter sees this step.
     */
    override fun onSuccess(entity: Collection<ActivityInfo>) {
        ChangersLogger.logMessage(LoginPresenter::class.java.simpleName, "GOT ACTIVITY INFO: $entity")
        ActivityInfoMapper(App.couchbase).saveAll(entity)
        onStep(counter.incrementAndGet())
    }
}
