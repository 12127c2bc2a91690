/*
 * Supplies challenge screens with an injected Translator, analytics and user preferences, plus
 * repositories and storages from RepositoryProvider.instance. Most repositories are lazy, so each
 * is created the first time a subclass reads it. The kudos entity reader and the kudos theme
 * storage are fetched when the fragment object is constructed. showAlertDialog builds a themed
 * dialog whose OK label comes from the Translator, and onStart and onStop keep a stopped flag in
 * step with the lifecycle.
 */
package com.zenrania.changers.view.challenge

import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.zenrania.changers.allianz.R
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.repository.settings.DistanceUnitRepository
import com.zenrania.changers.data.repository.settings.WeightUnitRepository
import com.zenrania.changers.data.repository.statistics.ChallengeRepository
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.profile.UserReferral
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics
import com.zenrania.changers.domain.model.tracking.TrackingStatus
import com.zenrania.changers.domain.usecase.kudos.ReadOrganisationEntities
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.analytics.BaseAnalytics
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject

/**
 * A base Fragment that provides injected services, shared repositories and a dialog helper.
 */
abstract class BaseChallengeFragment : ChallengeFragmentBase() {

    /**
     * JvmName renames the generated getter to translation(), so it does not clash at JVM level
     * with the explicit getTranslation() below. All of the accessors below return this same
     * injected instance.
     */
    @Inject
    @get:JvmName("translation")
    lateinit var translation: Translator
    fun getTranslation(): Translator = translation
    val translator get() = translation
    val stringProvider get() = translation
    fun stringProvider() = translation
    fun translations() = translation

    @Inject
    lateinit var analytics: BaseAnalytics

    @Inject
    lateinit var prefs: UserPreferences
    val preferences get() = prefs

    /**
     * False before the first start and after each onStart, and true from onStop until the next
     * start.
     */
    private var stopped: Boolean = false

    /**
     * Built from prefs on first access. Reading it before injection has run throws, because prefs
     * is lateinit.
     */
    protected val settingsRepository by lazy {
        DistanceUnitRepository(prefs)
    }

    protected val settingsStore by lazy {
        WeightUnitRepository(prefs)
    }

    protected val profileState: Storage<Profile> by lazy {
        RepositoryProvider.instance.provideUserRepository()
    }

    protected val userReferralState: Storage<UserReferral> by lazy {
        RepositoryProvider.instance.provideUserReferralRepository()
    }

    protected val repository: ChallengeRepository by lazy {
        RepositoryProvider.instance.provideGroupStatsRepository()
    }

    protected val teamRepository: UserStatisticsRepository by lazy {
        RepositoryProvider.instance.provideGroupRepository()
    }

    protected val statisticsState: Storage<OrganisationStatistics> by lazy {
        RepositoryProvider.instance.provideOrganisationStatsRepository()
    }

    protected val trackingState: Storage<List<TrackingStatus>> by lazy {
        RepositoryProvider.instance.provideTrackingStatusRepository()
    }

    /**
     * Unlike the lazy properties above, this and kudosThemeState are requested from
     * RepositoryProvider while the fragment is being constructed.
     */
    protected val organisationEntities: ReadOrganisationEntities.OrganisationRepository =
        RepositoryProvider.instance.provideKudosEntitiesReader()

    protected val kudosThemeState: Storage<ArrayList<KudosTheme>> =
        RepositoryProvider.instance.provideKudosThemesRepository()

    /**
     * Shows an AlertDialog with the provided title and message and a translated OK button.
     *
     * @param title The title you want to display.
     * @param message The message you want to display.
     * @param onDismiss A callback, that will be invoked, when the AlertDialog is dismissed.
     */
    protected fun showAlertDialog(title: String, message: String, onDismiss: () -> Unit = {}) {
        // When the fragment is not attached, activity is null, so no dialog is built and onDismiss
        // is never called.
        activity?.let {
            // The ContextThemeWrapper applies the alert dialog style. Pressing OK dismisses the
            // dialog, which fires the dismiss listener, so onDismiss runs for OK as well as for
            // other ways of closing the dialog.
            AlertDialog.Builder(ContextThemeWrapper(it, R.style.AppTheme_AlertDialogStyle))
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(
                            translation.formatSingle(R.string.action_ok)
                    ) { dialog, _ -> dialog?.dismiss() }
                    .setOnDismissListener { onDismiss() }
                    .create().show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
