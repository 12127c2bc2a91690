/*
 * Shows a screen of push-notification switches, one row per report type, and keeps each row's
 * checkbox and visibility in step with the server. On view creation the rows are first restored
 * from the values stored in prefs. loadData then reads the profile, the charity and the
 * notification preferences, and the preference callback sets each checkbox and decides several row
 * visibilities from the profile, the charity and BooleanConstants flags held in fields. A tap on a
 * row flips its checkbox at once, stores a one-entry request in prefsResponse and sends it through
 * updatePreferences. Success reloads everything, failure replays the inverted request to flip the
 * row back, and onStop writes the shown state back to prefs for the next restore.
 */
package com.zenrania.changers.view.morescreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.zenrania.changers.BooleanConstants
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.NotificationsPreferencesBinding
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.notification.NotificationPreferences
import com.zenrania.changers.domain.model.notification.NotificationPrefsResponse
import com.zenrania.changers.domain.model.notification.PushNotification
import com.zenrania.changers.domain.model.notification.PushType
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.notification.ReadPNotificationPreference
import com.zenrania.changers.domain.usecase.notification.UpdatePNotificationPreference
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadCharity
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment is its own click listener: onViewCreated registers it on all 13 row layouts, and
 * onClick tells the rows apart by view id.
 */
class NotificationSettingsFragment : Hilt_NotificationSettingsFragment(), View.OnClickListener {

    companion object {

    }

    /**
     * Set by the profile read in loadData or by profileCallback, and read by the marketplace,
     * referral and recognition branches, where a null value leaves the row's visibility unchanged.
     */
    private var profile: Profile? = null
    /**
     * Set by charityCallback and null until the charity read returns; while it is null the tree
     * and donation branches do not change visibility.
     */
    private var charity: Charity? = null

    /**
     * The last push list handed to notificationPrefsCallback, whether it came from the server,
     * from the cache or from the rollback in updatePrefsCallback.onError.
     */
    private var notifications: List<PushNotification> = emptyList()
    /**
     * Holds the one-entry request built by the last onClick, not a server reply; updatePreferences
     * sends it and updatePrefsCallback.onError inverts it.
     */
    private var prefsResponse: NotificationPrefsResponse? = null

    /**
     * Assigned in onCreateView, and every method that touches views depends on that having run,
     * because reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: NotificationsPreferencesBinding

    /**
     * Obtained from RepositoryProvider on first use and shared by the read in loadData and the
     * write in updatePreferences, so both work against the same storage.
     */
    private val notificationPrefsCache: Storage<NotificationPrefsResponse> by lazy {
        RepositoryProvider.instance.provideNotificationRepository()
    }

    /**
     * Obtained on first use and passed only to ReadCharity in loadData.
     */
    private val charityCache: Storage<Charity> by lazy {
        RepositoryProvider.instance.provideGroupMembersRepository()
    }

    /**
     * Receives the notification preferences from the read in loadData, and is also fed directly by
     * onErrorWithCached and by the rollback in updatePrefsCallback.onError.
     */
    private val notificationPrefsCallback =
        object : ReadEntity.ReadCallback<NotificationPrefsResponse> {
            override fun onSuccess(entity: NotificationPrefsResponse) {
                // The field is written on an IO thread, while all view changes are left to the
                // inner lifecycleScope block, which runs on the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    notifications = entity.preferences.push
                    // The views are only updated while the fragment is resumed
                    lifecycleScope.launchWhenResumed {
                        // Each entry is matched by its lowercase type name. A type matching no
                        // branch is skipped, and a row whose type is absent from the list keeps
                        // its current state. For example, a list holding only the daily type with
                        // enabled false unchecks dailyCheckBox and touches no other row.
                        for (notification in notifications) {
                            when (notification.type) {
                                PushType.toLowercaseName(PushType.PERSONAL_DAILY) -> binding.personalDailyCheckBox.isChecked = notification.enabled
                                PushType.toLowercaseName(PushType.PERSONAL_WEEKLY) -> binding.personalWeeklyCheckBox.isChecked = notification.enabled
                                PushType.toLowercaseName(PushType.PERSONAL_MONTHLY) -> binding.personalMonthlyCheckBox.isChecked = notification.enabled

                                PushType.toLowercaseName(PushType.DAILY) -> binding.dailyCheckBox.isChecked = notification.enabled
                                PushType.toLowercaseName(PushType.WEEKLY) -> binding.weeklyCheckBox.isChecked = notification.enabled
                                PushType.toLowercaseName(PushType.MONTHLY) -> binding.monthlyCheckBox.isChecked = notification.enabled

                                PushType.toLowercaseName(PushType.TREE) -> {
                                    // Until charityCallback has set charity, the row keeps the
                                    // visibility bindPreferences restored. After that it is shown
                                    // only when the charity has a tree-planting project id.
                                    if (charity?.hasTreePlantingProjectId() == false) {
                                        binding.treeReportLayout.visibility = View.GONE
                                    } else if (charity != null) {
                                        binding.treeReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.treeCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.COMMUNITY) -> {
                                    // Community and challenge visibility ignore the server data,
                                    // the profile and the charity, and follow only the flags in
                                    // BooleanConstants.
                                    if (!BooleanConstants.COMMUNITY_ENABLED) {
                                        binding.communityReportLayout.visibility = View.GONE
                                    } else {
                                        binding.communityReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.communityCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.CHALLENGE) -> {
                                    if (!BooleanConstants.CHALLENGE_ENABLED) {
                                        binding.challengeReportLayout.visibility = View.GONE
                                    } else {
                                        binding.challengeReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.challengeCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.DONATION) -> {
                                    // Same handling of charity as the tree branch; the row is
                                    // shown only when the charity has a donation project id.
                                    if (charity?.hasDonationProjectId() == false) {
                                        binding.donationReportLayout.visibility = View.GONE
                                    } else if (charity != null) {
                                        binding.donationReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.donationCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.MARKETPLACE) -> {
                                    // Without profile, organisation or marketplaceEnabled the row
                                    // keeps the visibility bindPreferences restored.
                                    if (profile?.organisation?.marketplaceEnabled == false) {
                                        binding.marketplaceReportLayout.visibility = View.GONE
                                    } else if (profile?.organisation?.marketplaceEnabled == true) {
                                        binding.marketplaceReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.marketplaceCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.USER_REFERRAL) -> {
                                    // A null referralSettings leaves the row as restored. Once it
                                    // is present, enabled true shows the row and false or null
                                    // hides it; for example, referralSettings whose enabled is
                                    // null hides the referral row.
                                    if (profile?.organisation?.referralSettings != null) {
                                        if (profile?.organisation?.referralSettings?.enabled == true) {
                                            binding.referralReportLayout.visibility = View.VISIBLE
                                        } else binding.referralReportLayout.visibility = View.GONE
                                    }
                                    binding.referralCheckBox.isChecked = notification.enabled
                                }
                                PushType.toLowercaseName(PushType.RECOGNITION) -> {
                                    // Without the organisation's settings or
                                    // isRecognitionFeature the row keeps its restored visibility.
                                    if (profile?.organisation?.settings?.recognitionFeature == false) {
                                        binding.recognitionReportLayout.visibility = View.GONE
                                    } else if (profile?.organisation?.settings?.recognitionFeature == true) {
                                        binding.recognitionReportLayout.visibility = View.VISIBLE
                                    }
                                    binding.recognitionCheckBox.isChecked = notification.enabled
                                }
                            }
                        }
                    }
                }
            }
            // A failure without a cached copy changes nothing, so the rows keep the values
            // bindPreferences restored.
            override fun onError(throwable: Throwable) {}
            override fun onErrorWithCached(
                throwable: Throwable,
                cachedVersion: NotificationPrefsResponse
            ) {
                // A cached copy is applied exactly like fresh data, including the visibility
                // decisions.
                onSuccess(cachedVersion)
            }
        }

    /**
     * Stores a received profile for the visibility checks, and treats a cached profile as a
     * success; loadData passes its own FunctionReadCallback instead.
     */
    private val profileCallback = object :
        ReadEntity.ReadCallback<Profile> {
        override fun onSuccess(entity: Profile) {
            profile = entity
        }

        override fun onError(throwable: Throwable) {}

        override fun onErrorWithCached(
            throwable: Throwable,
            cachedVersion: Profile
        ) {
            onSuccess(cachedVersion)
        }
    }

    private val charityCallback =
        object : ReadEntity.ReadCallback<Charity> {
            // Only stores the charity; rows already drawn are not redrawn until
            // notificationPrefsCallback runs again, for example after a successful update calls
            // loadData.
            override fun onSuccess(entity: Charity) {
                charity = entity
            }

            // Without a charity the tree and donation rows keep the visibility bindPreferences
            // restored.
            override fun onError(throwable: Throwable) {}

            override fun onErrorWithCached(throwable: Throwable, cachedVersion: Charity) {
                onSuccess(cachedVersion)
            }
        }

    /**
     * Result handler for the single-row write started by updatePreferences.
     */
    private val updatePrefsCallback = object : UpdatePNotificationPreference.UpdateCallback {

        override fun onSuccess() {
            // Reloads the profile, the charity and the preferences, so the rows and their
            // visibility reflect the server state after the write.
            loadData()
        }

        // On failure the tapped row is set back to the state it had before onClick.
        override fun onError(throwable: Throwable) {
            // Example: tapping an unchecked daily row sends enabled true and checks the box; on
            // failure the entry is inverted to false and passed through notificationPrefsCallback,
            // which unchecks it. This also replaces notifications with that one-entry list, and if
            // no request was ever built, nothing is undone.
            val sent = prefsResponse ?: return
            notificationPrefsCallback.onSuccess(
                NotificationPrefsResponse(
                    NotificationPreferences(null, push = sent.preferences.push.map {
                        PushNotification(enabled = !it.enabled, type = it.type, channel = "push")
                    }),
                    null
                )
            )
        }
    }

    /**
     * Restores 13 checkbox states and 7 row visibilities saved by savePreferences, so the screen
     * shows the last known state before any read returns. The three personal rows and the daily,
     * weekly and monthly rows get no visibility here and keep the layout's own.
     */
    private fun bindPreferences() {
        binding.personalDailyCheckBox.isChecked = prefs.personalDailyReportEnabled
        binding.personalWeeklyCheckBox.isChecked = prefs.personalWeeklyReportEnabled
        binding.personalMonthlyCheckBox.isChecked = prefs.personalMonthlyReportEnabled
        binding.dailyCheckBox.isChecked = prefs.dailyReportEnabled
        binding.weeklyCheckBox.isChecked = prefs.weeklyReportEnabled
        binding.monthlyCheckBox.isChecked = prefs.monthlyReportEnabled
        binding.treeCheckBox.isChecked = prefs.treeReportEnabled
        binding.donationCheckBox.isChecked = prefs.donationReportEnabled
        binding.challengeCheckBox.isChecked = prefs.challengeReportEnabled
        binding.communityCheckBox.isChecked = prefs.communityReportEnabled
        binding.marketplaceCheckBox.isChecked = prefs.marketplaceReportEnabled
        binding.referralCheckBox.isChecked = prefs.referralReportEnabled
        binding.recognitionCheckBox.isChecked = prefs.recognitionReportEnabled
        if (prefs.treeReportVisible){
            binding.treeReportLayout.visibility = View.VISIBLE
        } else  binding.treeReportLayout.visibility = View.GONE
        if (prefs.donationReportVisible){
            binding.donationReportLayout.visibility = View.VISIBLE
        } else  binding.donationReportLayout.visibility = View.GONE
        if (prefs.challengeReportVisible){
            binding.challengeReportLayout.visibility = View.VISIBLE
        } else  binding.challengeReportLayout.visibility = View.GONE
        if (prefs.communityReportVisible){
            binding.communityReportLayout.visibility = View.VISIBLE
        } else  binding.communityReportLayout.visibility = View.GONE
        if (prefs.marketplaceReportVisible){
            binding.marketplaceReportLayout.visibility = View.VISIBLE
        } else  binding.marketplaceReportLayout.visibility = View.GONE
        if (prefs.referralReportVisible){
            binding.referralReportLayout.visibility = View.VISIBLE
        } else  binding.referralReportLayout.visibility = View.GONE
        if (prefs.recognitionReportVisible){
            binding.recognitionReportLayout.visibility = View.VISIBLE
        } else  binding.recognitionReportLayout.visibility = View.GONE
    }

    /**
     * The profile and charity reads are given forceRefresh true and the preference read is not.
     * Nothing here makes the preference read wait for the other two, so its callback may run while
     * profile or charity is still null.
     */
    private fun loadData() {
        // The charity is read once the profile has been loaded
        ReadProfile(
            FunctionReadCallback<Profile> { profile ->
                this.profile = profile
                // Started only from inside the profile callback, after this.profile has been
                // assigned.
                ReadCharity(
                    charityCallback,
                    CoroutineScope(Dispatchers.IO),
                    lifecycleScope,
                    charityCache,
                    SharedTimeStore,
                    SequenceStoreImpl,
                    forceRefresh = true
                ).perform()
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileState,
            SharedTimeStore,
            SequenceStoreImpl,
            forceRefresh = true
        ).perform()

        // Results go to notificationPrefsCallback; the cache passed here is the same one
        // updatePreferences writes through.
        ReadPNotificationPreference(
            notificationPrefsCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            notificationPrefsCache,
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()

    }

        /**
         * Fills the row titles and details through translation.translate. The three personal rows
         * get no text here, while an admin title and detail are set even though no admin row is
         * handled in onClick.
         */
        private fun setLocalizedTexts() {
        binding.notificationSettingsInfo.setText(translation.translate(R.string.notification_preferences_message))
        binding.dailyReportTitle.setText(translation.translate(R.string.dailyReport_notification_title))
        binding.dailyReportDetail.setText(translation.translate(R.string.dailyReport_notification_detail))
        binding.weeklyReportTitle.setText(translation.translate(R.string.weeklyReport_notification_title))
        binding.weeklyReportDetail.setText(translation.translate(R.string.weeklyReport_notification_detail))
        binding.monthlyReportTitle.setText(translation.translate(R.string.monthlyReport_notification_title))
        binding.monthlyReportDetail.setText(translation.translate(R.string.monthlyReport_notification_detail))
        binding.treeReportTitle.setText(translation.translate(R.string.treeReport_notification_title))
        binding.treeReportDetail.setText(translation.translate(R.string.treeReport_notification_detail))
        binding.donationReportTitle.setText(translation.translate(R.string.donationReport_notification_title))
        binding.donationReportDetail.setText(translation.translate(R.string.donationReport_notification_detail))
        binding.communityReportTitle.setText(translation.translate(R.string.communityReport_notification_title))
        binding.communityReportDetail.setText(translation.translate(R.string.communityReport_notification_detail))
        binding.marketplaceReportTitle.setText(translation.translate(R.string.marketplaceReport_notification_title))
        binding.marketplaceReportDetail.setText(translation.translate(R.string.marketplaceReport_notification_detail))
        binding.challengeReportTitle.setText(translation.translate(R.string.challengeReport_notification_title))
        binding.challengeReportDetail.setText(translation.translate(R.string.challengeReport_notification_detail))
        binding.adminReportTitle.setText(translation.translate(R.string.adminReport_notification_title))
        binding.adminReportDetail.setText(translation.translate(R.string.adminReport_notification_detail))
        binding.recognitionReportTitle.setText(translation.translate(R.string.recognitionReport_notification_title))
        binding.recognitionReportDetail.setText(translation.translate(R.string.recognitionReport_notification_detail))
        binding.referralReportTitle.setText(translation.translate(R.string.referralReport_notification_title))
        binding.referralReportDetail.setText(translation.translate(R.string.referralReport_notification_detail))

    }

    /**
     * A property whose getter sends a request, so every read, as at the end of onClick, starts one
     * write. prefsResponse must be set first, because !! throws NullPointerException on null.
     */
    private val updatePreferences:Unit
    get() {
        // Passes the shared notificationPrefsCache and the pending request; the result arrives in
        // updatePrefsCallback.
        UpdatePNotificationPreference(
            updatePrefsCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            notificationPrefsCache,
            prefsResponse!!
        ).perform()
    }

    /**
     * Every branch follows the same steps, and their order matters: enabled is computed from the
     * checkbox before toggle() flips it, so the request carries the new state. For example, a
     * checked weekly box sends enabled false and ends unchecked. Each of the 13 layouts registered
     * in onViewCreated has a branch, so prefsResponse is always set before updatePreferences reads
     * it.
     */
    override fun onClick(view: View) {
        val notificationsToUpdate = ArrayList<PushNotification>()
        when (view.id) {
            R.id.personalDaily_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.personalDailyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.PERSONAL_DAILY),
                        channel = "push"
                    )
                )
                // The box changes before the server answers; updatePrefsCallback.onError sets it
                // back on failure.
                binding.personalDailyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                // Replaces any earlier request, so only this single entry is sent, not the full
                // preference list.
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.personalWeekly_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.personalWeeklyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.PERSONAL_WEEKLY),
                        channel = "push"
                    )
                )
                binding.personalWeeklyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.personalMonthly_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.personalMonthlyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.PERSONAL_MONTHLY),
                        channel = "push"
                    )
                )
                binding.personalMonthlyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }

            R.id.daily_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.dailyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.DAILY),
                        channel = "push"
                    )
                )
                binding.dailyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.weekly_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.weeklyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.WEEKLY),
                        channel = "push"
                    )
                )
                binding.weeklyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.monthly_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.monthlyCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.MONTHLY),
                        channel = "push"
                    )
                )
                binding.monthlyCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.tree_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.treeCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.TREE),
                        channel = "push"
                    )
                )
                binding.treeCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)

            }
            R.id.donation_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.donationCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.DONATION),
                        channel = "push"
                    )
                )
                binding.donationCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.challenge_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.challengeCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.CHALLENGE),
                        channel = "push"
                    )
                )
                binding.challengeCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.community_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.communityCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.COMMUNITY),
                        channel = "push"
                    )
                )
                binding.communityCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.marketplace_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.marketplaceCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.MARKETPLACE),
                        channel = "push"
                    )
                )
                binding.marketplaceCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.referral_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.referralCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.USER_REFERRAL),
                        channel = "push"
                    )
                )
                binding.referralCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
            R.id.recognition_report_layout -> {
                notificationsToUpdate.add(
                    PushNotification(
                        enabled = !binding.recognitionCheckBox.isChecked,
                        type = PushType.toLowercaseName(PushType.RECOGNITION),
                        channel = "push"
                    )
                )
                binding.recognitionCheckBox.toggle()
                val notificationPreferencesTemp =
                    NotificationPreferences(null, push = notificationsToUpdate)
                prefsResponse =
                    NotificationPrefsResponse(notificationPreferencesTemp, null)
            }
        }
        // Reading the property sends the request just stored in prefsResponse.
        updatePreferences
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment does not receive onOptionsItemSelected, so the home
        // button would not be handled here.
        setHasOptionsMenu(true)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = NotificationsPreferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button finishes the whole hosting activity when lifecycleActivity is
            // non-null; otherwise the event falls through to the superclass.
            android.R.id.home -> {
                lifecycleActivity?.let {
                    it.finish()
                    return true
                }
                super.onOptionsItemSelected(item)
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saving on stop lets bindPreferences show the same state the next time the view is created,
     * before the server answers.
     */
    override fun onStop() {
        super.onStop()
        savePreferences()
    }

    // Stores the checkbox states and report visibility locally
    private fun savePreferences() {
        prefs.personalDailyReportEnabled = binding.personalDailyCheckBox.isChecked
        prefs.personalWeeklyReportEnabled = binding.personalWeeklyCheckBox.isChecked
        prefs.personalMonthlyReportEnabled = binding.personalMonthlyCheckBox.isChecked
        prefs.dailyReportEnabled = binding.dailyCheckBox.isChecked
        prefs.weeklyReportEnabled = binding.weeklyCheckBox.isChecked
        prefs.monthlyReportEnabled = binding.monthlyCheckBox.isChecked
        prefs.treeReportEnabled = binding.treeCheckBox.isChecked
        prefs.donationReportEnabled = binding.donationCheckBox.isChecked
        prefs.challengeReportEnabled = binding.challengeCheckBox.isChecked
        prefs.communityReportEnabled = binding.communityCheckBox.isChecked
        prefs.marketplaceReportEnabled = binding.marketplaceCheckBox.isChecked
        prefs.referralReportEnabled = binding.referralCheckBox.isChecked
        prefs.recognitionReportEnabled = binding.recognitionCheckBox.isChecked
        // Visibility is stored as true only for VISIBLE, so a row that was GONE or INVISIBLE comes
        // back as GONE in bindPreferences.
        prefs.treeReportVisible = binding.treeReportLayout.visibility == View.VISIBLE
        prefs.donationReportVisible = binding.donationReportLayout.visibility == View.VISIBLE
        prefs.challengeReportVisible = binding.challengeReportLayout.visibility == View.VISIBLE
        prefs.communityReportVisible = binding.communityReportLayout.visibility == View.VISIBLE
        prefs.marketplaceReportVisible = binding.marketplaceReportLayout.visibility == View.VISIBLE
        prefs.referralReportVisible = binding.referralReportLayout.visibility == View.VISIBLE
        prefs.recognitionReportVisible = binding.recognitionReportLayout.visibility == View.VISIBLE
    }
    /**
     * bindPreferences runs before the listeners and before loadData, so results from the server
     * overwrite the restored values rather than the reverse.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindPreferences()

        // These 13 layouts are exactly the ones onClick handles; a row hidden with GONE cannot be
        // tapped.
        binding.personalDailyReportLayout.setOnClickListener(this)
        binding.personalWeeklyReportLayout.setOnClickListener(this)
        binding.personalMonthlyReportLayout.setOnClickListener(this)
        binding.dailyReportLayout.setOnClickListener(this)
        binding.weeklyReportLayout.setOnClickListener(this)
        binding.monthlyReportLayout.setOnClickListener(this)
        binding.treeReportLayout.setOnClickListener(this)
        binding.donationReportLayout.setOnClickListener(this)
        binding.challengeReportLayout.setOnClickListener(this)
        binding.communityReportLayout.setOnClickListener(this)
        binding.recognitionReportLayout.setOnClickListener(this)
        binding.marketplaceReportLayout.setOnClickListener(this)
        binding.referralReportLayout.setOnClickListener(this)

        setLocalizedTexts()
        // Called last, after the texts are set, so any results land on views that are fully
        // prepared.
        loadData()
    }

    /**
     * Only calls the superclass; binding still refers to the old views after this returns.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
