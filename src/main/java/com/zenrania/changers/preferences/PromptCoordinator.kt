/*
 * Picks at most one prompt to show each time showPendingPrompts is called: a challenge-ended
 * screen, then a lottery result screen, then a rate-us dialog, stopping at the first one that
 * starts. An in-app update check runs before them and at most once a day. The challenge and
 * lottery steps save the id they showed in the preferences so the same item is skipped later. The
 * preferences object is created on the first call and shared by every later call.
 */
package com.zenrania.changers.preferences

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.app.App
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.challenge.dialog.RateUsDialogFragment
import com.zenrania.changers.data.charity.ChallengeMapper
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.challenge.ChallengeEndedActivity
import com.zenrania.changers.view.marketplace.myvouchers.LotteryNotWonActivity
import com.zenrania.changers.view.marketplace.myvouchers.LotteryWonActivity
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

object PromptCoordinator {

    /**
     * Built from the first activity passed to showPendingPrompts and reused for as long as this
     * object lives.
     */
    private var cachedPrefs: UserPreferences? = null

    /**
     * Passed to both update flows, so the activity receives the update result under this code.
     */
    private val requestCode = 71213

    private fun showChallengeEnded(
        context: Context,
        prefs: UserPreferences
    ): Boolean {
        // The window covers the last three days up to now, and both ends are excluded by
        // isBetween.
        val end = DateTime.now()
        val start = end.minusDays(3)
        // Keeps challenges whose current flag is false or null, with the latest end first, so
        // firstOrNull picks the one that ended most recently.
        val challenges = ChallengeMapper(App.couchbase).findAll()
            .filter { it.current != true }
            .sortedByDescending { it.endDate }
        // favoriteIds works here as the set of challenge ids whose ended screen was already
        // opened.
        val voted = prefs.favoriteIds
        // Example: a challenge that ended two days ago and is not in voted is picked. One that
        // ended four days ago, or has no endDate, is skipped.
        val challenge = challenges
            .firstOrNull { it.endDate?.let { date -> DateTime(date).isBetween(start, end) } == true && it.id !in voted }
        if (challenge != null) {
            context.startActivity(ChallengeEndedActivity.createIntent(context, challenge))
            // With a null id the screen still opens, but nothing is recorded.
            challenge.id?.also {
                prefs.favoriteIds = voted + it
            }
            return true
        }
        return false
    }

    private fun showLotteryResult(
        activity: TrackingBaseActivity,
        prefs: UserPreferences
    ): Boolean {
        val end = DateTime.now()
        val start = end.minusDays(3)
        val lotteries = MarketplaceCache.getPurchasedLotteries()
        val blocked = prefs.blockedIds
        ChangersLogger.logMessage(PromptCoordinator::class.simpleName, "DISPLAYED LOTS: $blocked")
        // The result time is the end date plus one day, set to 08:00 in the server timezone, and
        // it must lie within the last three days. Example: if a lottery ends on a Monday, its
        // result is eligible from Tuesday 08:00 until Friday 08:00, as long as it has results and
        // is not in blocked. Lotteries with no cached end date sort last.
        val lottery = lotteries
            .sortedByDescending { lotteryFor(it)?.endDate }
            .firstOrNull {
                // Results are shown from 8:00 server time on the day after the lottery ends
                lotteryFor(it)?.endDate?.let { date -> DateTime(date) }
                    ?.plusDays(1)
                    ?.toDateTime(ServerConfig.serverTimezone)
                    ?.withTime(8, 0, 0, 0)
                    ?.isBetween(start, end) == true
                        && lotteryFor(it)?.lottery_result?.isNotEmpty() == true
                        && it.lotteryId !in blocked
            }
        // True is returned at once, while the screen opens only later from the profile callback.
        lottery?.also { purchased ->
            ReadProfile(
                FunctionReadCallback<Profile> { profile ->
                    val won = lotteryFor(purchased)?.lottery_result
                        ?.firstOrNull { it.userId == profile.user.id } != null
                    activity.startActivity(
                        if (won) LotteryWonActivity.createIntent(
                            activity,
                            purchased
                        ) else LotteryNotWonActivity.createIntent(activity, purchased))
                    // The lottery is recorded only after its screen has been started.
                    prefs.blockedIds = blocked + purchased.lotteryId
                },
                CoroutineScope(Dispatchers.IO),
                activity.lifecycleScope,
                RepositoryProvider.instance.provideUserRepository(),
                SharedTimeStore,
                SequenceStoreImpl
            ).perform()
            return true
        }
        return false
    }

    private fun showRateDialog(activity: TrackingBaseActivity, prefs: UserPreferences): Boolean {
        if (activity.isFinishing) return false
        // The counter is read from prefs.age, and the two flags are read from isShowBadge and
        // isShowStreak.
        val counter = prefs.age
        val hasRated = prefs.isShowBadge
        val neverRate = prefs.isShowStreak
        ChangersLogger.logMessage(
            PromptCoordinator::class.simpleName,
            """RATE COUNTER: $counter
                |RATE EACH: ${5}
                |HAS RATED: $hasRated
                |NEVER RATE: $neverRate
            """.trimMargin()
        )
        // In effect this needs a counter of at least 5 and both flags false. With a counter of 4
        // nothing is shown, and with 5 the dialog is shown.
        val show = !hasRated && !neverRate &&
                counter >= 1 && counter >= 5
        if (!show) return false
        ChangersLogger.logMessage(PromptCoordinator::class.simpleName, "SHOW RATE DIALOG!!!")
        // The dialog is deferred through runWhenResumed, but true is returned now, so no later
        // prompt runs in this call.
        activity.runWhenResumed {
            RateUsDialogFragment.create().also { dlg ->
                dlg.listener = object : RateUsDialogFragment.Listener {
                    override fun onRateClicked() {
                        // Tapping rate starts the Play in-app review flow.
                        showReviewPrompt(activity)
                    }
                }
                dlg.show(
                    activity.supportFragmentManager,
                    RateUsDialogFragment::class.simpleName
                )
            }
        }
        return true
    }

    private fun checkAppUpdate(activity: TrackingBaseActivity) {
        // Milliseconds elapsed since App.prefs.lastUpdateCheck. The check runs only after one day,
        // so 23 h returns at once and 25 h proceeds.
        val session = System.currentTimeMillis() - App.prefs.lastUpdateCheck
        if (session < TimeUnit.DAYS.toMillis(1)) return
        // The timestamp is saved before the request, so a failed check or one with no update still
        // waits a full day.
        App.prefs.lastUpdateCheck = System.currentTimeMillis()
        val updateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = updateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isStalled = appUpdateInfo.clientVersionStalenessDays()
            // Example: with a staleness of 2 days and flexible updates allowed, a flexible update
            // starts. With 5 days, or an unknown staleness, an immediate update starts.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Flexible update for recent releases, immediate update otherwise
                if (isStalled != null && isStalled <= 3L &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    updateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        activity,
                        requestCode
                    )
                } else {
                    updateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        requestCode
                    )
                }
            }
        }
    }

    /**
     * Looks up the cached lottery by id and may return null. The lottery filter calls it several
     * times for each entry.
     */
    private fun lotteryFor(lottery: PurchasedLottery) =
        MarketplaceCache.getLotteryById(lottery.lotteryId)

    /**
     * Both bounds are strict, so a time exactly at start or end is outside.
     */
    private fun DateTime.isBetween(start: DateTime, end: DateTime): Boolean =
        start.isBefore(this) && isBefore(end)

    private fun showReviewPrompt(activity: TrackingBaseActivity) {
        activity.runWhenResumed {
            val reviewManager = ReviewManagerFactory.create(activity)
            val reviewFlowTask = reviewManager.requestReviewFlow()
            // The review flow is launched only if requesting review info succeeded, and otherwise
            // the exception is logged.
            reviewFlowTask.addOnCompleteListener { task: Task<ReviewInfo> ->
                if (task.isSuccessful) {
                    ChangersLogger.logMessage("Rate", "Review requested: ${task.result}")
                    val flowTask = reviewManager.launchReviewFlow(activity, task.result)
                    // The rated flags are set when the launch task completes, whatever its
                    // outcome.
                    flowTask.addOnCompleteListener {
                        App.prefs.rated = true
                        App.prefs.ratedVersion = 5309
                    }
                } else ChangersLogger.logTagged("Rate", "Something went wrong: ${task.exception}")
            }
        }
    }

    /**
     * Entry point. It does nothing for a null or destroyed activity.
     */
    fun showPendingPrompts(activity: TrackingBaseActivity?) {
        if (activity == null || activity.isDestroyed) return
        val prefs = cachedPrefs ?: PreferencesService(activity).also {
            cachedPrefs = it
        }
        // The update flow shows itself once its info arrives, so the prompts below still run.
        checkAppUpdate(activity)
        // Each step runs only when its build flag is on, and the first step that starts a prompt
        // ends the call.
        if (BuildConfig.SUPPORTS_ORGANISATIONS && showChallengeEnded(activity, prefs)) return
        if (BuildConfig.SUPPORTS_LOTTERY && showLotteryResult(activity, prefs)) return
        if (BuildConfig.RATE_US_ENABLED && showRateDialog(activity, prefs)) return
    }
}
