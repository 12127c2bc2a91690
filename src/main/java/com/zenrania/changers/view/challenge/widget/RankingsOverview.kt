/*
 * Custom layout that shows a challenge leaderboard: a user picture, a header naming the unit of
 * the ranked value, and one inflated row per RankingData. Setting rankings rebuilds every row,
 * setting challengeType relabels the header, and setting userPicture loads the image. Each row
 * shows a name, a rank and a value formatted by the row's own challenge type. Tapping the row or
 * its arrow passes the row's data to the listener registered through setRankingClickListener.
 */
package com.zenrania.changers.view.challenge.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.view.challenge.LeaderboardType
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import kotlinx.android.synthetic.main.view_rankings_overview.view.*

class RankingsOverview @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : InjectableChallengeLayout(context, attrs, defStyleAttr) {

    // Used for every label this view formats, including the placeholder shown for unavailable
    // ranks.
    private val localizer: Translator = ResourceStringProvider(context, "allianz")

    init {
        // Attaches the layout to this view, so the synthetic view references below resolve against
        // it.
        LayoutInflater.from(context).inflate(R.layout.view_rankings_overview, this, true)
    }

    var userPicture = ""
        set(value) {
            field = value
            view_challenge_user_picture.setImageUrl(value)
        }

    var rankings: List<RankingData> = emptyList()
        set(value) {
            // Rows are rebuilt only when the new list is not equal to the current one; assigning
            // an equal list does nothing.
            if (field != value) {
                field = value
                renderRankings()
            }
        }

    var challengeType = ChallengeType.DISTANCE
        set(value) {
            // Only the header label depends on this value; existing rows keep the formatting
            // chosen by each item's own challengeType.
            field = value
            updateHeaderTotal()
        }

    var challenge: Challenge? = null

    // The row lambda reads this field at click time, so a listener set after the rows are bound
    // still receives their taps. Until a listener is set, the no-op default ignores taps.
    private var rankingClickListener: (RankingData) -> Unit = {}

    fun setRankingClickListener(function: (RankingData) -> Unit) {
        rankingClickListener = function
    }

    private fun bindRankingItem(holder: RankingViewHolder, data: RankingData) {
        val participantCount = data.total
        // For example, with a total of 10, a rank of 11 is still shown as a number, while 12 or 0
        // shows the not-available symbol.
        val rank = data.rank
        holder.nameView.setText(data.name)
        // For user rankings, the row's name becomes the fallback text of the single header
        // picture. With several such rows, the last one bound wins.
        if (data.type == LeaderboardType.USER_IN_ORGANISATION || data.type == LeaderboardType.USER_IN_TEAM) {
            view_challenge_user_picture.setFallbackText(data.name)
        }
        // A rank of zero or beyond participantCount + 1 is shown as not available
        holder.rankView.setText(
            if (rank != 0 && rank <= participantCount + 1)
                NumberFormatter.formatWholeInt(data.rank)
            else
                localizer.formatSingle(R.string.value_not_available_symbol)
        )
        ChangersLogger.logMessage(RankingsOverview::class.simpleName, "CHALLENGE TYPE: ${data.challengeType}")

        // Each formatter returns a pair, and only its first element, the formatted text, is shown.
        // Types other than CO2 and distance show the coins earned.
        holder.distanceView.setText(when (data.challengeType) {
            ChallengeType.CO2 -> ValueFormatter.weightLabelPair(localizer, data.co2Balance, App.weightUnit)
            ChallengeType.DISTANCE -> ValueFormatter.formatDistanceWithLabel(localizer, data.distance, App.distanceUnit)
            else -> ValueFormatter.recoinsPair(localizer, data.recoinsEarned)
        }.first)
        // Only CO2 rows are recoloured: a negative balance uses the emissions colour, and zero or
        // more uses the savings colour. Rows are freshly inflated, so other types keep the
        // layout's colour.
        if (data.challengeType == ChallengeType.CO2) {
            holder.distanceView.setTextColor(
                if (data.co2Balance.kg < 0)
                    CategoryResources.emissionsColor
                else
                    CategoryResources.savingsColor
            )
        }

        // One lambda serves both the row and its arrow, so both report the same data.
        val onClick: (View) -> Unit = { rankingClickListener(data) }
        holder.itemView.setOnClickListener(onClick)
        holder.arrowView.setOnClickListener(onClick)
    }

    // Looks up each child view once, when the row is inflated.
    private class RankingViewHolder(val itemView: View) {
        val nameView: TextView = itemView.findViewById(R.id.view_challenge_item_name)
        val rankView: TextView = itemView.findViewById(R.id.view_challenge_item_rank)
        val distanceView: TextView = itemView.findViewById(R.id.view_challenge_item_distance)
        val arrowView: View = itemView.findViewById(R.id.view_challenge_item_arrow)
    }

    // The row takes its layout params from the linear layout but is not attached to it;
    // renderRankings adds it after binding.
    private fun inflateRankingItem(inflater: LayoutInflater): RankingViewHolder {
        return RankingViewHolder(
            inflater.inflate(
                R.layout.home_challenge_teams_item,
                view_challenge_rank_linearLayout, false
            ))
    }

    private fun renderRankings() {
        val inflater = LayoutInflater.from(context)
        // Every existing row is discarded and inflated again, so the rows always match the list.
        // An empty list leaves the container empty.
        view_challenge_rank_linearLayout.removeAllViews()
        rankings.forEach {
            val holder = inflateRankingItem(inflater)
            bindRankingItem(holder, it)
            view_challenge_rank_linearLayout.addView(holder.itemView)
        }
    }

    private fun updateHeaderTotal() {
        // The header is looked up by id and skipped if it is absent. Units come from the app-wide
        // settings, so a unit change appears only when challengeType is set again.
        findViewById<TextView>(R.id.view_challenge_header_total)?.apply {
            val label = when (challengeType) {
                ChallengeType.CO2 -> if (App.weightUnit==WeightUnit.LB) R.string.challenge_view_co2_lb else R.string.challenge_view_co2_kg
                ChallengeType.DISTANCE -> if (App.distanceUnit==DistanceUnit.MI) R.string.overview_mile_label else R.string.overview_km_label
                ChallengeType.COINS-> R.string.recoins_abbreviated
            }
            setText(localizer.formatSingle(label))
        }
    }

    fun setUserPictureClickListener(onClick: () -> Unit) {
        view_challenge_user_picture.setOnClickListener { onClick() }
    }
}
