/*
 * Renders leaderboard rows in a RecyclerView, each showing rank, name, avatar and a score for one
 * Competitor. The adapter owns a mutable competitor list that append, prepend and replace change,
 * each sending the matching change notification. Each row's content also depends on profile and
 * challengeType, which callers set directly without a refresh, and on currentUserId and the two
 * unit flags. Every bind first resets the recycled holder so that no text or image is left over
 * from an earlier row.
 */
package com.zenrania.changers.view.challenge.leaderboard

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.network.Translator
import kotlin.math.abs

class LeaderboardAdapter constructor(private val metricDistance: Boolean, private val metricWeight: Boolean, private val listener: CompetitorClickListener,private var currentUserId: Long?, private val translation: Translator) : RecyclerView.Adapter<LeaderboardAdapter.CompetitorViewHolder>() {
    interface CompetitorClickListener {
        fun onCompetitorClick(competitor: Competitor)
    }

    /**
     * profile only decides whether the signed-in user's own row always shows its image and real
     * name. Setting it, or challengeType, triggers no redraw.
     */
    var profile: Profile? = null
    var challengeType: ChallengeType? = null
    private val tag = "LeaderboardAdapter"

    var competitors: MutableList<Competitor> = ArrayList()

    /**
     * New rows go to the end, so the inserted range starts at the old size. For example, with 20
     * rows and 10 appended, positions 20 to 29 are announced.
     */
    fun appendCompetitors(data: List<Competitor>) {
        val oldCompetitorListSize = competitors.size
        competitors.addAll(data)
        notifyItemRangeInserted(oldCompetitorListSize, data.size)
    }

    override fun getItemCount(): Int {
        return competitors.size
    }

    /**
     * Inserting at index 0 shifts every existing row down by data.size. The range notification
     * lets RecyclerView animate that shift.
     */
    fun prependCompetitors(data: List<Competitor>) {
        competitors.addAll(0, data)
        notifyItemRangeInserted(0, data.size)
    }

    /**
     * The list is replaced by a mutable copy of data, and the highlighted user changes at the same
     * time. Both affect every row, so the whole set is redrawn.
     */
    fun replaceCompetitors(data: List<Competitor>, currentId: Long?) {
        competitors = data.toMutableList()
        currentUserId = currentId
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: CompetitorViewHolder, position: Int) {
        viewHolder.reset()
        val competitor = competitors[position]
        viewHolder.bind(competitor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompetitorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false)

        return CompetitorViewHolder(view)
    }

    inner class CompetitorViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val distanceView: AppCompatTextView = itemView.findViewById<View>(R.id.item_leaderboard_userDistance) as AppCompatTextView
        private val nameView: AppCompatTextView = itemView.findViewById<View>(R.id.item_leaderboard_userFirstName) as AppCompatTextView
        private val avatarView: AvatarView = itemView.findViewById<View>(R.id.item_leaderboard_userPicture) as AvatarView
        private val rankView: AppCompatTextView = itemView.findViewById<View>(R.id.item_leaderboard_ranking) as AppCompatTextView
        private val avatarColors: IntArray = itemView.resources.getIntArray(R.array.color_avatar)

        fun bind(competitor: Competitor) {
            val competitorId = competitor.id
            // Being the current user here depends on the profile's user id, which can differ from
            // currentUserId, the id used for row highlighting further down.
            val isCurrentUser = profile?.user?.id == competitorId

            // When neither the competitor nor the current-user rule allows showing, both the name
            // and the avatar fallback text use the anonymous label instead of the first name.
            val showImage = competitor.isImageShown || isCurrentUser

            val anonymousName = translation.formatSingle(com.couchbase.lite.R.string.app_name)

            val position = competitor.position

            // Places 1 to 3 use translated place strings. Any other position, for example 4, is
            // formatted as a plain whole number.
            val formattedPosition = when (position) {
                1 -> {
                    translation.formatSingle(R.string.leaderboard_1st_place)
                }
                2 -> {
                    translation.formatSingle(R.string.leaderboard_2nd_place)
                }
                3 -> {
                    translation.formatSingle(R.string.leaderboard_3rd_place)
                }
                else -> {
                    NumberFormatter.formatWholeInt(position)
                }
            }
            Sydalio.setText(rankView, formattedPosition)
            Sydalio.setText(nameView, if (showImage) competitor.firstname else anonymousName)
            avatarView.setFallbackText((if (showImage) competitor.firstname else anonymousName).toString())

            // Coins and CO2 get their own score formats. Every other case, including a null
            // challengeType, is treated as a distance, and a missing value counts as 0.0.
            val distance: String = when (challengeType) {
                ChallengeType.COINS -> NumberFormatter.formatDouble(competitor.recoinsEarned ?: 0.0)
                ChallengeType.CO2 -> {
                    // Only magnitudes are shown here. Whether the value is a saving or an emission
                    // is shown by the text color set after the text.
                    val kg = abs(competitor.co2Balance?.kg ?: 0.0)
                    val pounds = abs(competitor.co2Balance?.toPounds() ?: 0.0)
                    // A zero balance, including a missing one, shows the not-available symbol
                    // instead of a number.
                    if (kg == 0.0) {
                        translation.formatSingle(R.string.value_not_available_symbol)
                    } else if (metricWeight) {
                        NumberFormatter.formatDouble(pounds)
                    } else {
                        NumberFormatter.formatDouble(kg)
                    }
                }

                else -> {
                    // is Distance challenge

                    val miles = competitor.meters?.toMiles() ?: 0.0
                    val kilometers = competitor.meters?.kilometers ?: 0.0

                    if (metricDistance)
                        NumberFormatter.formatDouble(miles)
                    else
                        NumberFormatter.formatDouble(kilometers)
                }
            }
            Sydalio.setText(distanceView, distance)

            // Only CO2 rows are recolored. A positive kg value, for example 2.5, gets the savings
            // color; zero or a negative value gets the emissions color.
            if (challengeType == ChallengeType.CO2) {
                val kg = competitor.co2Balance?.kg ?: 0.0
                distanceView.setTextColor(if (kg > 0.0) CategoryResources.savingsColor else CategoryResources.emissionsColor)
            }

            // The row matching currentUserId gets the highlight color and the medium font. Every
            // other row is set to white with the regular font. Both branches set the background
            // explicitly because holders are reused between rows.
            val typeface = if (currentUserId != null && competitorId == currentUserId) {
                itemView.setBackgroundColor(ViewUtils.getHighlightColor(itemView.context))
                AppTypefaces.instance.mediumFont
            } else {
                itemView.setBackgroundColor(Color.WHITE)

                AppTypefaces.instance.regularFont
            }
            distanceView.setTypeface(typeface)
            rankView.setTypeface(typeface)
            nameView.setTypeface(typeface)
            ChangersLogger.logCallSite()
            ChangersLogger.logMessage(tag, "USER NAME? " + competitor.firstname)
            ChangersLogger.logMessage(tag, "USER VISIBLE? $showImage")
            ChangersLogger.logMessage(tag, "USER IMAGE? " + competitor.image)
            // The URL is loaded only when an image exists and may be shown. Otherwise the
            // placeholder avatar keeps its fallback text and is tinted.
            if (competitor.image.isNullOrBlank() || !showImage) {

                applyAvatarTint()
            } else {
                avatarView.setImageUrl(competitor.image)
            }

            // The listener captures this row's competitor, and each rebind replaces the previous
            // listener.
            itemView.setOnClickListener { _ -> listener.onCompetitorClick(competitor) }
        }

        /**
         * Clears the image and all texts before each bind. Background and typeface are left alone
         * because bind always sets them.
         */
        fun reset() {
            avatarView.clearImage()
            Sydalio.setText(rankView, "")
            avatarView.setFallbackText("")
            Sydalio.setText(nameView, "")
            Sydalio.setText(distanceView, "")
        }

        // Tints the placeholder avatar with the primary color when no image is shown
        private fun applyAvatarTint() {
            // A negative bindingAdapterPosition means the holder is not currently bound to an
            // adapter position, so no tint is applied.
            if (bindingAdapterPosition < 0) return

            val color = ViewUtils.getPrimaryColor(itemView.context)
            val colorList = ColorStateList.valueOf(color)
            avatarView.setTint(colorList)
        }
    }
}
