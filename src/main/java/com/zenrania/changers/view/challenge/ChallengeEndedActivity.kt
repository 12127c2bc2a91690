/*
 * Shows the outcome of one finished challenge. The launching intent carries the challenge id,
 * which onCreate reads after inflating the layout and setting up a transparent toolbar with a
 * close icon. onStart loads the profile first, then the challenge list, and fills in the
 * organisation name, the date range and the user's rank, or closes the screen when the id is not
 * in the list. The okay button closes the screen, and the results link opens
 * ChallengeResultsActivity and then closes this one.
 */
package com.zenrania.changers.view.challenge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.R as ChangersR
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.customviews.StyleableToolbar
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.ColourResolver
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class ChallengeEndedActivity : ChallengeEndedActivityBase() {

    companion object IntentFactory {
        /**
         * The id goes under the key "CHALLENGE_ID", which is the same key that readChallengeId
         * reads back.
         */
        fun createIntent(context: Context, challenge: Challenge): Intent {
            val intent = Intent(context, ChallengeEndedActivity::class.java)
            intent.putExtra(
                "CHALLENGE_ID",
                challenge.id
            )
            return intent
        }
    }

    /**
     * Stays null when the intent has no extras, and no loaded challenge is then picked unless its
     * id is also null.
     */
    private var challengeId: Long? = null
    private val screenTag = ".prompt"
    /**
     * Both selector and defaultSelector return the same ".prompt" value.
     */
    override val selector: String get() = screenTag
    private val trackingTag = ".prompt"
    override val defaultSelector: String get() = trackingTag


    private fun populateViews(profile: Profile, challengeStats: Challenge) {
        // The data arrives in an asynchronous callback, which can come after finish() has started;
        // in that case no view is touched.
        if (isFinishing) {
            return
        }

        val startDate = challengeStats.startDate
        val endDate = challengeStats.endDate

        val title: StyleableTextView = this.findViewById(ChangersR.id.challengeEndedActivity_company)
        Sydalio.setText(title, profile.organisation.name)
        val eventTitle: StyleableTextView = this.findViewById(ChangersR.id.challengeEndedActivity_title)
        Sydalio.setText(eventTitle, translation.formatSingle(R.string.challenge_results))

        val interval: StyleableTextView = this.findViewById(ChangersR.id.challengeEndedActivity_interval)
        var formatted = ""
        // The interval stays empty unless both dates exist. Each date is formatted as "MMM dd", so
        // in an English locale a start on 3 March and an end on 17 March pass "Mar 03" and "Mar
        // 17" into date_interval_whole_date.
        if (startDate != null && endDate != null) {
            formatted = translation.formatWithUnit(
                R.string.date_interval_whole_date, DateTime(startDate)
                    .toString(DateTimeFormat.forPattern("MMM dd")) ?: "",
                DateTime(endDate).toString(DateTimeFormat.forPattern("MMM dd")) ?: ""
            )
        }
        Sydalio.setText(interval, formatted)

        val rank: StyleableTextView = this.findViewById(ChangersR.id.challengeEndedActivity_yourRank)
        // Any null along leaderboards, users, me, position gives the not-available symbol; a
        // position of 4 gives "4".
        val rankFormatted = translation.formatWithUnit(
            R.string.your_rank_is_s, challengeStats.leaderboards?.users?.me?.position?.toString() ?: translation.formatSingle(R.string.value_not_available_symbol)
        )
        Sydalio.setText(rank, rankFormatted)

        val okayButton: StyleableButton = this.findViewById(ChangersR.id.challengeEndedActivity_okayButton)
        Sydalio.setText(okayButton, translation.formatSingle(R.string.okay))

        this.findViewById<StyleableButton>(ChangersR.id.challengeEndedActivity_okayButton)
            .setOnClickListener { finish() }

        val showAllResults: StyleableButton =
            this.findViewById(ChangersR.id.challengeEndedActivity_showResults_Link)
        Sydalio.setText(
            showAllResults,
            ValueFormatter.parseHtml(translation.formatSingle(R.string.show_all_results))
        )

        // The screen finishes after starting the results screen, so going back from there skips
        // this screen.
        this.findViewById<StyleableButton>(ChangersR.id.challengeEndedActivity_showResults_Link)
            .setOnClickListener {
                startActivity(ChallengeResultsActivity.createIntent(this))
                finish()
            }
    }

    override fun attachBaseContext(base: Context) {
        // The framework gets the Sydalio-wrapped context in place of the plain base context.
        super.attachBaseContext(Sydalio.wrap(base))
    }

    private fun initPresenter() {
        prefs = PreferencesService(this)
    }

    private fun readChallengeId() {
        // When extras exist but lack the key, Bundle.getLong returns 0 rather than null.
        challengeId = this.intent?.extras?.getLong("CHALLENGE_ID")
    }

    private fun setupToolbar() {
        setToolbarTitleText("")
        setSupportActionBar(this.findViewById<StyleableToolbar>(ChangersR.id.toolbar))
        setToolbarColor(R.color.transparency)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.ic_ab_close_white)?.mutate()
        val tintColour = ColourResolver.getTintColour(".prompt-icon").asInt
        drawable?.setTint(tintColour)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.title = ""

        this.styleToolbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.challenge_ended_activity)

        setupToolbar()
        initPresenter()
        // The id must be read here, before onStart runs the load whose callback compares against
        // it.
        readChallengeId()
    }

    // Set while a load is running so that onStart does not start a second one.
    private val loadStarted = AtomicBoolean(false)

    override fun onStart() {
        super.onStart()

        // getAndSet returns the old value, so a second onStart while a load is pending returns at
        // once. The flag is cleared only when the challenge list arrives, so each later onStart
        // loads again.
        if (loadStarted.getAndSet(true)) {
            return
        }
        // ReadChallenges is built inside the profile callback, so challenges are only requested
        // once a profile is available, and both results reach populateViews together.
        ReadProfile(
            FunctionReadCallback { profile: Profile ->
                ReadChallenges(
                    callback = FunctionReadCallback { challengeStats: List<Challenge> ->
                        loadStarted.set(false)
                        // Only page 1 with a limit of 3 is requested, so a challenge not in that
                        // list closes the screen instead of showing it.
                        val challenge = challengeStats.firstOrNull { it.id == challengeId }
                        if (challenge != null) {
                            populateViews(profile, challenge)
                        } else {
                            finish()
                        }
                    },
                    executor = CoroutineScope(Dispatchers.IO),
                    mainThread = CoroutineScope(Dispatchers.Main),
                    repository = charityRepository,
                    lastUpdateTable = SharedTimeStore,
                    lastFailureTable = SequenceStoreImpl,
                    fromPage = 1,
                    limit = 3
                ).perform()
            },
            backgroundScope = CoroutineScope(Dispatchers.IO),
            mainScope = CoroutineScope(Dispatchers.Main),
            repository = profileCache,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl
        ).perform()
    }

}
