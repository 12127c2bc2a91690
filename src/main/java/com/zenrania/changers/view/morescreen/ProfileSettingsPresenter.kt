/*
 * Drives a profile settings view held by weak reference. Profile reads and visibility toggles run
 * as use cases on new IO and Main coroutine scopes. Every result goes to one ProfileObserver,
 * which binds the profile, picks visible or hidden states, then reapplies the
 * BooleanConstants-driven sections. isLoading stops overlapping ReadProfile calls and is cleared
 * when a result or error arrives. Each view call goes through viewReference.get(), so it is
 * skipped once the view is gone.
 */
package com.zenrania.changers.view.morescreen

import com.zenrania.changers.BooleanConstants
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.base.WeakViewPresenter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.settings.ToggleProfileVisibility
import com.zenrania.changers.domain.usecase.settings.ToggleVisibility
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.network.Translator
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ProfileSettingsPresenter(view: ProfileSettingsView,
                               translation: Translator)
    : WeakViewPresenter<ProfileSettingsPresenter.ProfileSettingsView>(WeakReference(view), translation) {

    private val settingsRepository = RepositoryProvider.instance.provideUserRepository()
    private val profileRepository = UserStatisticsRepository(AuthTokenCache.instance, App.couchbase, RetrofitProvider.activityRetrofit)
    private val observer = ProfileObserver()
    /**
     * Set by loadProfile and cleared in handleProfile or onError. Toggles neither check nor set
     * it.
     */
    private val isLoading = AtomicBoolean(false)

    private fun loadProfile() {
        // getAndSet claims the flag atomically, so a second call during a read returns without
        // starting another.
        if (isLoading.getAndSet(true)) {
            return
        }
        viewReference.get()?.showLoading()
        viewReference.get()?.showVisibilityLoading()
        ReadProfile(observer, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), settingsRepository, SharedTimeStore, SequenceStoreImpl)
                .perform()
    }

    private fun updateVisibilityUi() {
        if (!BooleanConstants.disableVisibilityToggle) {
            viewReference.get()?.showVisibilityEnabled()
        } else {
            viewReference.get()?.showVisibilityDisabled()
        }
    }

    private fun updateProfileUi() {
        // With hideProfileSettings true, visibility shows as off, the units and options are hidden
        // and a privacy warning appears, whatever the profile says.
        if (!BooleanConstants.hideProfileSettings) {
            viewReference.get()?.showVisibilityOptions()
            viewReference.get()?.showVisibilityOn()
            viewReference.get()?.showProfileUnits()
            viewReference.get()?.showProfileOptions()
        } else {
            viewReference.get()?.showVisibilityOff()
            viewReference.get()?.hideProfileUnits()
            viewReference.get()?.hideVisibilityOptions()
            viewReference.get()?.showPrivacyWarning()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start before any result arrives; handleProfile applies it again after every
        // profile.
        updateProfileUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadProfile()
    }

    /**
     * This shows the general loader, while toggleProfileVisibility shows the visibility loader.
     * Both report to the shared observer.
     */
    fun toggleVisibility(visible: Boolean) {
        viewReference.get()?.showLoading()
        ToggleVisibility(observer, CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main), settingsRepository, profileRepository, visible)
                .perform()
    }

    fun toggleProfileVisibility(visible: Boolean) {
        viewReference.get()?.showVisibilityLoading()
        ToggleProfileVisibility(observer, CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main), settingsRepository, profileRepository, visible)
                .perform()
    }

    /**
     * onSuccess and onErrorWithCached both render through handleProfile, so a cached profile after
     * an error looks like a fresh one. onCached only calls the interface default.
     */
    private inner class ProfileObserver : ToggleVisibility.Callback, ToggleProfileVisibility.ProfileCallback, ReadEntity.ReadCallback<Profile> {

        private fun handleProfile(profile: Profile) {
            viewReference.get()?.bindProfile(profile)
            // isVisible is compared with == true, so null counts as hidden.
            viewReference.get()?.setVisibilityState(profile.user.isVisible == true)
            when {
                profile.user.isVisible == true -> {
                    viewReference.get()?.showProfileDetails()
                    viewReference.get()?.setProfileVisible(profile.user.publicProfileVisible == true)
                    viewReference.get()?.showContent()
                }
                else -> {
                    viewReference.get()?.showContent()
                    viewReference.get()?.showProfileHidden()
                }
            }
            // This warning is shown in addition to the visible or hidden state.
            if (!BrandFlavor.isKudosEnabled(profile)) {
                viewReference.get()?.showProfileWarning()
            }

            viewReference.get()?.hideLoading()
            // The flag-driven updates run last and so override the states set above. For example,
            // with hideProfileSettings true, showVisibilityOff follows showProfileDetails even for
            // a visible user.
            updateProfileUi()
            updateVisibilityUi()
            isLoading.set(false)
        }

        /**
         * Nothing is bound here. Clearing isLoading lets a later loadProfile start again.
         */
        override fun onError(throwable: Throwable) {
            viewReference.get()?.hideLoading()
            viewReference.get()?.showContent()
            viewReference.get()?.showError(throwable)
            isLoading.set(false)
        }

        override fun onSuccess(entity: Profile) {
            handleProfile(entity)
        }

        override fun onCached(cachedVersion: Profile) {
            super.onCached(cachedVersion)
        }

        override fun onErrorWithCached(error: Throwable, cachedVersion: Profile) {
            handleProfile(cachedVersion)
        }
    }

    interface ProfileSettingsView : WeakViewPresenter.WeakView {
        fun showProfileHidden()
        fun hideProfileUnits()
        fun showPrivacyWarning()
        fun showVisibilityOn()
        fun showVisibilityLoading()
        fun hideLoading()
        fun setProfileVisible(visible: Boolean)
        fun showProfileUnits()
        fun hideVisibilityOptions()
        fun showVisibilityOff()
        fun showVisibilityOptions()
        fun showProfileOptions()
        fun showError(throwable: Throwable)
        fun showProfileDetails()
        fun bindProfile(profile: Profile)
        fun showVisibilityEnabled()
        fun showVisibilityDisabled()
        fun showProfileWarning()
        fun showContent()
        fun setVisibilityState(visible: Boolean)
        fun showLoading()
    }
}
