/*
 * Runs the enable flow for SolvaRen tracking behind a view held through a WeakReference. A click
 * either asks the view for a tracking dialog, reports error code 707, or starts EnableSolvaRen
 * with the default transaction types. onTypesSelected starts the same flow with a given list, and
 * enableCallback maps each use-case outcome back onto the view.
 */
package com.zenrania.changers.presentation.onboarding

import com.zenrania.changers.base.WeakViewPresenter
import com.zenrania.changers.data.web.settings.SourcesApiImpl
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class SolvaRenPresenter(viewImpl: SolvaRenView, translation: Translator) :
    WeakViewPresenter<SolvaRenPresenter.SolvaRenView>(WeakReference(viewImpl), translation) {
    private val settingsRepository = RepositoryProvider.instance.provideSettingsSyncRepository()
    private val trackingStatuses = RepositoryProvider.instance.provideTrackingStatusRepository()
    /**
     * All three outcomes clear the loading state and hide progress before reporting, so the view
     * is never left busy after a result.
     */
    private val enableCallback = object : EnableSolvaRen.SolvaRenCallback {
        override fun onSuccess(newSources: List<TrackingStatus>) {
            view?.setLoading(false)
            view?.hideProgress()
            view?.showSuccess()
        }

        override fun onFailure(t: Throwable) {
            view?.setLoading(false)
            view?.hideProgress()
            view?.showFailure(t)
        }

        override fun onError(t: Throwable) {
            view?.setLoading(false)
            view?.hideProgress()
            view?.showError(t)
        }
    }

    fun onEnableClicked() {
        // Comparing with != true also sends a missing view down this branch, where the null-safe
        // call then does nothing.
        if (view?.isOnline() != true) {
            view?.showTrackingDialog(TrackingSource.MOTION_TAG,  TransactionType.solvaRenTypes())
        } else {
            if (view?.hasSources() != true) {
                view?.showErrorCode(707)
            } else {
                enableSolvaRen(TransactionType.solvaRenTypes())
            }
        }
    }

    fun onTypesSelected(types: List<TransactionType>) {
        return enableSolvaRen(types)
    }

    /**
     * Dismissing is reported to the view as success.
     */
    fun onDismissed() {
        view?.showSuccess()
    }

    /**
     * Old errors are cleared before the loading state is entered. includeCycling is true only when
     * ACTIVITY_CYCLING is in the list.
     */
    private fun enableSolvaRen(types: List<TransactionType>) {
        view?.resetErrors()
        view?.setLoading(true)
        EnableSolvaRen(
            callback = enableCallback,
            executor = CoroutineScope(Dispatchers.Default),
            mainThread = CoroutineScope(Dispatchers.Main),
            solvaRenAuthenticator = settingsRepository,
            sourcesRepository = trackingStatuses,
            includeCycling = types.contains(TransactionType.ACTIVITY_CYCLING),
            sourcesApi = SourcesApiImpl(AuthTokenCache, RetrofitProvider.activityRetrofit)

        ).perform()
    }

    interface SolvaRenView : WeakViewPresenter.WeakView {
        fun setLoading(isLoading: Boolean)
        fun showError(t: Throwable)
        fun resetErrors()
        fun showFailure(t: Throwable)
        fun showTrackingDialog(source: TrackingSource, types: List<TransactionType>)
        fun isOnline(): Boolean
        fun showErrorCode(errorCode: Int)
        fun hideProgress()
        fun hasSources(): Boolean
        fun showSuccess()
    }
}
