/*
 * Shows a challenge header with duration, participant count, days left and the user's rank, plus
 * an info icon that opens ChallengeInfoDialog. Assigning challenge re-runs bindViews, which writes
 * into the layout inflated in init. A null challenge, or any missing field, shows the
 * not-available symbol in place of the value.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.view.challenge.widget.ChallengeInfoDialog
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ActivityUtils
import kotlinx.android.synthetic.main.home_challenge_results_header.view.*
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.base.AbstractInstant
import org.joda.time.format.DateTimeFormat

class CurrentChallengeFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    var challenge: Challenge? = null
        set(value) {
            field = value
            bindViews()
        }

    val translation: Translator = ResourceStringProvider(context, "allianz")

    init {
        // Inflates into this view with attachToRoot true, which gives the synthetic view
        // references used in bindViews something to point at.
        LayoutInflater.from(context).inflate(R.layout.home_challenge_results_header, this, true)
    }

    private fun formatNumber(number: Int): String {
        return NumberFormatter.formatWholeInt(number)
    }

    private fun showInfoDialog() {
        // The dialog opens only when an activity can be found for this context and that activity
        // is not finishing.
        ActivityUtils.getActivity(context)?.let { activity ->
            if (activity.isFinishing.not()) {
                val dialog = ChallengeInfoDialog()
                dialog.show(activity.supportFragmentManager, ChallengeInfoDialog::class.simpleName)
            }
        }
    }

    private fun bindViews() {
        // Dates print as a two-digit day and a short month name.
        val dateFormatter = DateTimeFormat.forPattern("dd MMM")
        val beginDate: AbstractInstant? = challenge?.let { ViewUtils.getStartDate(it) }
        val endDate: AbstractInstant? = challenge?.let { ViewUtils.getEndDate(it) }
        // The participant count is taken from the total on the user's own leaderboard entry.
        val participants: Int? = challenge?.leaderboards?.users?.me?.total
        val noValue = translation.formatSingle(R.string.value_not_available_symbol)
        val yourRank: String = challenge?.leaderboards?.users?.me?.position?.let { formatNumber(it) }
                ?: noValue

        // Joda counts whole days from now to the end date, so an end 2.5 days away gives 2. The
        // count goes negative once the challenge has ended.
        val daysToGo: Days? = endDate?.let { Days.daysBetween(DateTime.now(), endDate) }

        // Set again on every bind, which replaces the previous listener instead of adding a second
        // one.
        view_challenge_infoIcon.setOnClickListener { showInfoDialog() }

        Sydalio.setText(home_challenge_results_header_durationLabel,
                ValueFormatter.parseHtml(translation.formatSingle(R.string.challenge_widget_challenge_duration)))

        Sydalio.setText(home_challenge_results_header_participantsLabel,
                ValueFormatter.parseHtml(translation.formatSingle(R.string.challenge_widget_challenge_participants)))

        // The interval text needs both dates. If either is missing, only the not-available symbol
        // is shown.
        Sydalio.setText(home_challenge_results_header_durationValue, beginDate?.let {
            endDate?.let {
                ValueFormatter.parseHtml(translation.formatWithUnit(R.string.challenge_widget_challenge_interval,
                        beginDate.toString(dateFormatter),
                        endDate.toString(dateFormatter)))
            }
        } ?: noValue)

        Sydalio.setText(home_challenge_results_header_participantsValue, participants?.let { NumberFormatter.formatWholeInt(it) } ?: noValue)

        // Missing days still fill the template, with the not-available symbol where the number
        // would go.
        Sydalio.setText(home_challenge_results_header_daysToGo, ValueFormatter.parseHtml(translation.formatWithUnit(R.string.challenge_widget_days_to_go, daysToGo?.let { formatNumber(it.days) }
                ?: noValue)))

        Sydalio.setText(home_challenge_results_header_rank, ValueFormatter.parseHtml(translation.formatWithUnit(R.string.challenge_widget_your_rank, yourRank)))
    }
}
