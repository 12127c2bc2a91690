/*
 * Backs a settings screen with two checkbox options that turn the MOTION_TAG source on or off,
 * either for all trackable activity types or only for motorized ones. A checked click sends a
 * RequestPermissions event, and the public onPermissionsGranted then starts enabling. An unchecked
 * click sends a RequestConfirmation event: only its positive callback starts the disconnect, and
 * cancelling restores the toggles from the last known statuses. The read, enable and disconnect
 * use cases all report to one shared callback, which stores the newest status list and recomputes
 * allEnabled, partiallyEnabled and loading from it.
 */
package com.zenrania.changers.view.settings

import android.text.Spanned
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.settings.SourcesApiImpl
import com.zenrania.changers.domain.model.tracking.TrackingSource
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.DisconnectSource
import com.zenrania.changers.domain.usecase.settings.DisconnectSources
import com.zenrania.changers.domain.usecase.settings.EnableSolvaRen
import com.zenrania.changers.domain.usecase.settings.ReadTrackingSources
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.EventViewModel
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settings screen state for SolvaRen tracking. Checkbox clicks become TrackingEvent values on
 * eventChannel. Read, enable and disconnect results all come back through one callback, which
 * refreshes the toggles.
 */
class TrackingSourcesViewModel @Inject constructor(private val savedState: SavedStateHandle, translationService: Translator) : EventViewModel<TrackingSourcesViewModel.TrackingEvent>(translationService) {

    /**
     * Holds the latest list from a successful read, enable or disconnect, or a cached fallback. It
     * is null until the first callback arrives, so before then the error and cancel paths leave
     * the toggles as they are.
     */
    private var trackingStatuses: List<TrackingStatus>? = null
    /**
     * This repository instance is shared by the disconnect and enable use cases, while
     * loadTrackingSources asks the provider for its own.
     */
    private val trackingStatusCache = RepositoryProvider.instance.provideTrackingStatusRepository()
    /**
     * Used only for disconnect requests; enableSolvaRen builds a separate client on each call.
     */
    private val sourcesApi = SourcesApiImpl(AuthTokenCache, RetrofitProvider.activityRetrofit)
    /**
     * Set together with partiallyEnabled in updateToggleStates, so at most one of the two is true
     * at a time.
     */
    val allEnabled = ObservableBoolean()
    val partiallyEnabled = ObservableBoolean()
    /**
     * A getter, so the translation is looked up again on every read.
     */
    val fullyAutomaticTitle get() = translation.formatSingle(R.string.fully_automatic_tracking)
    /**
     * Turned on before enable or disconnect work starts, and turned off by updateToggleStates or
     * by the error paths of the callback.
     */
    val loading = ObservableBoolean()

    /**
     * Covers every type from TransactionType.trackableTypes(). Its info button sends ShowInfo for
     * MOTION_TAG.
     */
    val solvaRenAllOption = TrackingOptionViewModel(
            translation.formatSingle(R.string.motion_tag_all_option),
            ValueFormatter.parseHtml(translation.formatSingle(R.string.motion_tag_all_description)),
            R.drawable.more_all_mob, true, View.OnClickListener { showInfo(TrackingSource.MOTION_TAG) },
            View.OnClickListener { view ->
                val enabled = (view as? AppCompatCheckBox)?.isChecked ?: false
                ChangersLogger.logMessage(ChangersLogger.tagFor(this), "CLICKED: MOTION TAG ALL. ENABLE? $enabled")
                // The checked state read at click time picks the path: true asks for permissions,
                // while false, or a view that is not an AppCompatCheckBox, goes to confirmation
                // and disconnect.
                requestPermissions(TrackingSource.MOTION_TAG, TransactionType.trackableTypes(), enabled)
            }
    )

    /**
     * Same flow as the all option, but limited to TransactionType.getMotorisedActivities().
     */
    val motorizedOption = TrackingOptionViewModel(
            translation.formatSingle(R.string.motion_tag_motorized_option),
            ValueFormatter.parseHtml(translation.formatSingle(R.string.motion_tag_motorized_description)),
            R.drawable.more_motorized, true, View.OnClickListener { showInfo(TrackingSource.MOTION_TAG) },
            View.OnClickListener { view ->
                val enabled = (view as? AppCompatCheckBox)?.isChecked ?: false
                ChangersLogger.logMessage(ChangersLogger.tagFor(this), "CLICKED: MOTION TAG MOTORIZED. ENABLE? $enabled")
                requestPermissions(TrackingSource.MOTION_TAG, TransactionType.getMotorisedActivities(), enabled)
            }
    )

    /**
     * One-shot events that the screen collects from eventChannel. equals and hashCode are written
     * by hand so events compare by their values.
     */
    sealed class TrackingEvent {
        class ShowInfo(val source: TrackingSource) : TrackingEvent() {
            override fun equals(other: Any?): Boolean {
                return if (this === other) true else other is ShowInfo && source == other.source
            }

            override fun hashCode(): Int {
                return source.hashCode()
            }

            override fun toString(): String {
                return "ShowInfo(source=$source)"
            }
        }

        class RequestPermissions(val source: TrackingSource, val types: List<TransactionType>) : TrackingEvent() {
            override fun equals(other: Any?): Boolean {
                return if (this === other) true else other is RequestPermissions && source == other.source && types == other.types
            }

            override fun hashCode(): Int {
                var result = source.hashCode()
                // Field hashes are combined with the usual multiplier of 31, in the same field
                // order that equals checks.
                result = 31 * result + types.hashCode()
                return result
            }

            override fun toString(): String {
                return "RequestPermissions(source=$source, types=$types)"
            }
        }

        class RequestConfirmation(val title: String, val text: String, val positive: String, val positiveCallback: () -> Unit, val negative: String, val negativeCallback: () -> Unit) : TrackingEvent() {
            override fun equals(other: Any?): Boolean {
                // The lambdas compare by reference, so two events built with fresh lambdas are
                // never equal even when all their texts match.
                return if (this === other) true else other is RequestConfirmation && title == other.title && text == other.text && positive == other.positive && positiveCallback == other.positiveCallback && negative == other.negative && negativeCallback == other.negativeCallback
            }

            override fun hashCode(): Int {
                var result = title.hashCode()
                result = 31 * result + text.hashCode()
                result = 31 * result + positive.hashCode()
                result = 31 * result + positiveCallback.hashCode()
                result = 31 * result + negative.hashCode()
                result = 31 * result + negativeCallback.hashCode()
                return result
            }

            override fun toString(): String {
                return "RequestConfirmation(title=$title, text=$text, positive=$positive, positiveCallback=$positiveCallback, negative=$negative, negativeCallback=$negativeCallback)"
            }
        }
    }

    /**
     * Launched because eventChannel.send suspends and click listeners cannot.
     */
    private fun showInfo(source: TrackingSource) {
        viewModelScope.launch { eventChannel.send(TrackingEvent.ShowInfo(source)) }
    }

    /**
     * enable true only emits an event, and the actual enabling waits for onPermissionsGranted.
     * enable false asks for confirmation before anything is disconnected.
     */
    private fun requestPermissions(source: TrackingSource, types: List<TransactionType>, enable: Boolean) {
        if (enable)
            viewModelScope.launch {
                val event = TrackingEvent.RequestPermissions(source, types)
                ChangersLogger.logMessage(ChangersLogger.tagFor(this), "WILL SEND EVENT $event")
                eventChannel.send(event)
            }
        else
            disconnectSource(source, types)
    }

    /**
     * The single sink for every use case. Each path ends in updateToggleStates whenever a list is
     * known, which also clears loading.
     */
    private val callback = object : TrackingCallback {
        override fun onError(throwable: Throwable) {
            ErrorReporter.instance.handleThrowable(throwable)
            ChangersLogger.logMessage(ChangersLogger.tagFor(this), "Error ")
            loading.set(false)
            // Redraws from the previous list so that a checkbox the user just toggled snaps back
            // to the last confirmed state.
            trackingStatuses?.let { updateToggleStates(it) }
        }

        // Stores the fresh list before redrawing, so later cancels and errors fall back to it.
        override fun onSuccess(data: List<TrackingStatus>) {
            logStatuses(data, false)
            trackingStatuses = data
            updateToggleStates(data)
        }

        // Behaves like onError apart from the log text.
        override fun onFailure(throwable: Throwable) {
            ErrorReporter.instance.handleThrowable(throwable)
            ChangersLogger.logMessage(ChangersLogger.tagFor(this), "Auth Error ")
            loading.set(false)
            trackingStatuses?.let { updateToggleStates(it) }
        }

        // The cached list is treated as current data. The throwable is not reported here, unlike
        // in onError and onFailure.
        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<TrackingStatus>) {
            trackingStatuses = cachedVersion
            logStatuses(cachedVersion, true)
            updateToggleStates(cachedVersion)
        }
    }

    fun loadTrackingSources() {
        // Both scopes reuse viewModelScope's context, so they are cancelled with the view model.
        // The added dispatcher replaces the one in that context, which puts results on Main and
        // work on IO.
        ReadTrackingSources(callback, CoroutineScope(viewModelScope.coroutineContext + Dispatchers.Main), CoroutineScope(viewModelScope.coroutineContext + Dispatchers.IO), RepositoryProvider.instance.provideTrackingStatusRepository(), SharedTimeStore, SequenceStoreImpl,true).perform()
    }

    private fun updateToggleStates(statuses: List<TrackingStatus>) {
        // For example, a list with a MOTION_TAG entry for some type plus ACTIVITY_CYCLING from
        // another source gives true and false, which means partial. An empty list, or no cycling
        // entry (firstOrNull returns null), turns both flags off. Only the first cycling entry
        // counts.
        val solvaRenEnabled = statuses.any { it.source == TrackingSource.MOTION_TAG }
        val cyclingIsSolvaRen = statuses.firstOrNull { it.activity == TransactionType.ACTIVITY_CYCLING }?.source == TrackingSource.MOTION_TAG
        allEnabled.set(solvaRenEnabled && cyclingIsSolvaRen)
        partiallyEnabled.set(solvaRenEnabled && !cyclingIsSolvaRen)
        // ObservableBoolean.set notifies only when the value changes, so these calls force bound
        // checkboxes to rebind even when the state is unchanged, which undoes a local click.
        allEnabled.notifyChange()
        partiallyEnabled.notifyChange()
        loading.set(false)

    }

    /**
     * Only MOTION_TAG starts work, using the granted types. Sources not listed fall to the empty
     * else branch and do nothing.
     */
    fun onPermissionsGranted(source: TrackingSource, types: List<TransactionType>) {
        ChangersLogger.logMessage(ChangersLogger.tagFor(this), "PERMISSIONS GRANTED FOR $source, $types")
        when (source) {
            TrackingSource.MOTION_TAG -> enableSolvaRen(types)
            TrackingSource.MANUAL -> TODO()
            TrackingSource.MOVES -> TODO()
            TrackingSource.FITBIT -> TODO()
            TrackingSource.STEP_COUNTER -> TODO()
            TrackingSource.WEB -> TODO()
            TrackingSource.MISFIT -> TODO()
            TrackingSource.JAWBONE -> TODO()
            TrackingSource.GARMIN -> TODO()
            TrackingSource.GOOGLE_FIT -> TODO()
            TrackingSource.APPLE_HEALTH -> TODO()
            TrackingSource.RUNTASTIC -> TODO()
            else -> {}
        }
    }

    fun onPermissionsRefreshed(source: TrackingSource, types: List<TransactionType>) {
        // Redraws the toggles from the stored list. Before the first result this does nothing.
        trackingStatuses?.apply {
            updateToggleStates(this)
        }
    }

    private fun confirmDisable(source: TrackingSource, types: List<TransactionType>, positiveCallback: () -> Unit) {
        val disableMessage =
                if (types.size == 1) {
                    val activity = CategoryResources.instance.activityResourcesFor(types.first())
                    translation.formatWithUnit(R.string.dialog_message_disable_source_for_activity,
                            translation.formatSingle(CategoryResources.instance.trackingSourceLabel(source)),
                            if (activity != null) translation.formatSingle(activity.nameOfTrack) else "")
                } else {
                    translation.formatWithUnit(R.string.dialog_message_disable_source_for_multiple_activities,
                            translation.formatSingle(CategoryResources.instance.trackingSourceLabel(source)))
                }
        // The message is built before the launch, and the event is sent inside a coroutine because
        // send suspends.
        viewModelScope.launch {
            val event = TrackingEvent.RequestConfirmation(translation.formatSingle(R.string.dialog_title_disable_tracking_source),
                    disableMessage,
                    translation.formatSingle(R.string.action_disable),
                    positiveCallback,
                    translation.formatSingle(R.string.dialog_cancel),
                    {
                        // Cancelling restores the toggles, because the checkbox is already
                        // unchecked on screen while nothing has been disconnected.
                        ChangersLogger.logMessage(ChangersLogger.tagFor(this), "CANCELLED!")
                        trackingStatuses?.let { statuses ->
                            ChangersLogger.logMessage(ChangersLogger.tagFor(this), "FALLING BACK TO $statuses, $types")
                            updateToggleStates(statuses)

                        }
                    })
            eventChannel.send(event)
        }
    }

    private fun disconnectSource(source: TrackingSource, types: List<TransactionType>) {
        confirmDisable(source, types) {
            // Runs only when the dialog's positive button fires. The result arrives through
            // callback, which clears loading again.
            loading.set(true)
            // Only the types are passed to the use case. The results flow to the shared callback
            // like every other operation.
            val disconnectSource = DisconnectSources(callback, types, CoroutineScope(viewModelScope.coroutineContext + Dispatchers.Main), CoroutineScope(viewModelScope.coroutineContext + Dispatchers.IO), sourcesApi, trackingStatusCache)
            disconnectSource.disconnect()
        }
    }

    private fun enableSolvaRen(types: List<TransactionType>) {

        types.forEach { type ->
            ChangersLogger.logMessage("MoreScreenFragment", "${type.code} ${type.name}")
        }
        loading.set(true)
        // The Boolean is true only when the granted list contains ACTIVITY_CYCLING. That is how
        // the all option differs from the motorized one when enabling, and it shows up later as
        // cyclingIsSolvaRen in updateToggleStates.
        EnableSolvaRen(callback, CoroutineScope(Dispatchers.Main), viewModelScope, RepositoryProvider.instance.provideSettingsSyncRepository(), trackingStatusCache, types.contains(TransactionType.ACTIVITY_CYCLING), SourcesApiImpl(AuthTokenCache.instance, RetrofitProvider.activityRetrofit) ).perform()
    }

    private fun logStatuses(statuses: List<TrackingStatus>, cached: Boolean) {
        // The header shows whether the list came from the cache (true) or a fresh result (false).
        ChangersLogger.logMessage("MoreScreenFragment", "================Tracking==" + cached + "=================")
        statuses.forEach { status ->
            ChangersLogger.logMessage("MoreScreenFragment", "Type ${status.activity}, Source: ${status.source}")
        }
    }

    /**
     * As a data class it compares listeners by reference, so two options built with separate
     * lambdas never compare equal.
     */
    data class TrackingOptionViewModel(val title: String, val description: Spanned, @param:DrawableRes @field:DrawableRes val image: Int?, val hasInfo: Boolean, val infoClickListener: View.OnClickListener, val checkboxClickListener: View.OnClickListener)

    /**
     * Merges the three use-case callback contracts so that one object can be passed to the enable,
     * disconnect and read operations alike.
     */
    interface TrackingCallback : EnableSolvaRen.SolvaRenCallback, DisconnectSource.DisconnectCallback, ReadEntity.ReadCallback<List<TrackingStatus>>
}
