/*
 * Feeds a RecyclerView of past challenges from a flat items list that mixes logo URLs, logo
 * resource ids, section headers and Challenge objects, and appends a load-more footer until
 * endReached is set. A challenge row can expand in place to show the organisation row with its top
 * users and one row per team type. Team-type rows expand into team rows, and team rows expand into
 * their users. These nested rows are plain views inflated into LinearLayouts, not extra adapters.
 * The adapter keeps the expanded state of challenge rows in a map keyed by position, while nested
 * rows keep their own flags. Value text colours come from one shared ChallengeColours instance.
 */
package com.zenrania.changers.view.challenge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.ChallengeType
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.model.statistics.TeamTypeStatistics
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.AppTypefaces
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.stylesheet.Stylesheets

/**
 * Each position maps to a view type, and each view type maps to a holder. The holder for each type
 * then binds the item cast to the type that getItemViewType matched.
 */
class PreviousChallengesAdapter(private val translation: Translator) : RecyclerView.Adapter<PreviousChallengesAdapter.BaseViewHolder<*>>() {

    /**
     * Holds entries of type String (logo URL), Int (logo resource), SectionItem or Challenge. Any
     * other type makes getItemViewType throw.
     */
    var items: List<Any> = listOf()
        set(value) {
            field = value
            // Expansion state is kept by position, so it is cleared together with the items
            expandedItems = mutableMapOf()
        }
    /**
     * Maps an adapter position to whether that challenge row is expanded. A missing key counts as
     * collapsed. The same map is passed into every ChallengeViewHolder.bind, so clicks write into
     * it.
     */
    private var expandedItems: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * When false, getItemCount adds one extra position after the items for the load-more footer.
     */
    var endReached = false
    /**
     * Must be set before any Challenge row is bound, because onBindViewHolder dereferences it with
     * !!.
     */
    var profile: Profile? = null
    var listener: ChallengeClickListener? = null

    /**
     * Recycled holders are reset first, so text and nested rows from an earlier item never remain
     * when the new bind leaves a field empty.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        holder.reset()

        when (getItemViewType(position)) {
            0 -> (holder as LogoViewHolder).loadLogoUrl(items[position] as String)
            1 -> (holder as HeaderViewHolder).bindItem(items[position] as SectionItem)
            // expandedItems is passed by reference so the row's click handlers can update the
            // shared state.
            2 -> (holder as ChallengeViewHolder).bind((items[position] as Challenge), profile!!, expandedItems)
            3 -> (holder as LoadMoreViewHolder).bind(listener)
            // Type 4 reuses LogoViewHolder and loads an Int resource id instead of a URL.
            4 -> (holder as LogoViewHolder).loadLogoResource(items[position] as Int)
        }
    }

    /**
     * Type 0 and type 4 inflate the same logo layout. Only the bind call tells them apart.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> LogoViewHolder(inflater.inflate(R.layout.item_previouschallenges_logo, parent, false))
            1 -> HeaderViewHolder(inflater.inflate(R.layout.item_previouschallenges_header, parent, false))
            2 -> ChallengeViewHolder(inflater.inflate(R.layout.item_previouschallenges, parent, false))
            3 -> LoadMoreViewHolder(inflater.inflate(R.layout.item_previouschallenges_loadmore, parent, false))
            4 -> LogoViewHolder(inflater.inflate(R.layout.item_previouschallenges_logo, parent, false))
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * For example, 5 items with endReached false gives 6 positions, and position 5 is the footer.
     * With endReached true there are exactly 5.
     */
    override fun getItemCount() = items.size + (if (!isEndReached()) 1 else 0)

    /**
     * The check for position == items.size comes first because that footer position has no backing
     * item and would go past the end of the list.
     */
    override fun getItemViewType(position: Int): Int {
        var type = when (position) {
            items.size -> 3
            else -> when (items[position]) {
                is Int -> 4
                is String -> 0
                is SectionItem -> 1
                is Challenge -> 2
                else -> throw IllegalArgumentException("collection[$position] has an invalid type: ${items[position]} ")
            }
        }
        return type
    }

    /**
     * Only reads the flag. Callers must call notifyDataSetChanged or similar themselves after
     * changing endReached, because the item count depends on it.
     */
    fun isEndReached() = endReached

    companion object {
        /**
         * One stateless instance shared by all holders for picking value colours.
         */
        private val colours = ChallengeColours()
    }

    private class ChallengeColours {
        fun colourFor(type: ChallengeType?, weight: Weight?): Int {
            return resolveColour(type, weight)
        }

        /**
         * For CO2 challenges, a negative weight gives the emissions colour, and zero, positive or
         * null weight (treated as 0.0 kg) gives the savings colour. For example, -2.5 kg gives
         * emissionsColor and null gives savingsColor. Every other type, including null, reads
         * text-color from the .previous-challenge-text stylesheet, which must define it or the !!
         * throws.
         */
        private fun resolveColour(type: ChallengeType?, weight: Weight?): Int {
            return when (type == ChallengeType.CO2) {
                true -> when ((weight?.kg ?: 0.0) < 0) {
                    true -> CategoryResources.emissionsColor
                    else -> CategoryResources.savingsColor
                }
                else -> Colour.parse(Stylesheets.getStylesheet(".previous-challenge-text").getStyle("text-color")!!).asInt
            }
        }
    }

    /**
     * The type parameter only documents what the holder binds. Callers rely on reset being called
     * before every bind.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun reset()
    }

    inner class ChallengeViewHolder(itemView: View) : BaseViewHolder<Challenge>(itemView) {

        /**
         * Toggled by the organisation row's click handlers to show or hide that row's user list.
         * It is separate from the adapter's expandedItems map and is not cleared in reset, so it
         * survives rebinds of a recycled holder.
         */
        private var expanded = false
        private val expander = itemView.findViewById<ImageButton>(R.id.item_previousChallenges_expander)!!
        private val background = itemView.findViewById<View>(R.id.item_previousChallenges_background)!!
        private val startColumn = itemView.findViewById<TextView>(R.id.item_previousChallenges_startColumn)!!
        private val centerColumn = itemView.findViewById<TextView>(R.id.item_previousChallenges_centerColumn)!!
        private val endColumn = itemView.findViewById<TextView>(R.id.item_previousChallenges_endColumn)!!
        private val teamTypesLayout = itemView.findViewById<LinearLayoutCompat>(R.id.item_previousChallenges_teamTypesLayout)!!
        /**
         * The organisation row is embedded in this layout. Its teamType views are looked up inside
         * it, not in the outer row.
         */
        private val companyItem = itemView.findViewById<View>(R.id.item_previousChallenges_companyItem)!!
        private val teamTypeExpander = companyItem.findViewById<View>(R.id.item_previousChallengesTeamType_expander)
        private val teamTypeBackground = companyItem.findViewById<View>(R.id.item_previousChallengesTeamType_background)!!
        private val teamTypeStartColumn = companyItem.findViewById<TextView>(R.id.item_previousChallengesTeamType_startColumn)!!
        private val teamTypeCenterColumn = companyItem.findViewById<TextView>(R.id.item_previousChallengesTeamType_centerColumn)!!
        private val teamTypeEndColumn = companyItem.findViewById<TextView>(R.id.item_previousChallengesTeamType_endColumn)!!
        private val teamsLayout = companyItem.findViewById<LinearLayout>(R.id.item_previousChallengesTeamType_teamsLayout)

        /**
         * Removing the nested children matters because bindUsers and bindTeamTypes append views.
         * Without this, a recycled holder would stack rows from earlier challenges.
         */
        override fun reset() {
            Sydalio.setText(startColumn, "")
            Sydalio.setText(centerColumn, "")
            Sydalio.setText(endColumn, "")
            Sydalio.setText(teamTypeStartColumn, "")
            Sydalio.setText(teamTypeCenterColumn, "")
            Sydalio.setText(teamTypeEndColumn, "")
            teamsLayout.removeAllViews()
            teamTypesLayout.removeAllViews()
        }

        /**
         * When colour is null, the end column keeps whatever text colour it already had.
         */
        private fun bindColumns(startText: String, centerText: String, challenge: Challenge, endText: String, colour: Int?) {
            Sydalio.setText(startColumn, startText)
            Sydalio.setText(centerColumn, centerText)
            Sydalio.setText(endColumn, endText)

            if(colour != null){
                endColumn.setTextColor(colour)
            }
        }

        /**
         * The organisation row shows the profile's organisation name and leaves its value column
         * blank. Its text colour still follows the organisation's net CO2 avoided, defaulting to 0
         * kg, so a CO2 challenge shows the savings colour unless the value is negative.
         */
        private fun bindCompany(profile: Profile, challenge: Challenge, centerText: String) {
            val type = challenge.type?.let { ChallengeType.findByCode(it) }
            Sydalio.setText(teamTypeStartColumn, profile.organisation.name ?: "")
            Sydalio.setText(teamTypeCenterColumn, centerText)
            Sydalio.setText(teamTypeEndColumn, "")

            teamTypeEndColumn.setTextColor(colours.colourFor(type, challenge.organisation?.netCo2Avoided ?: Weight(0.0)))
        }

        /**
         * Clears first so that expanding again never duplicates rows. Inflates one
         * TeamTypeViewHolder row per entry in leaderboards.teamTypes, and a null list adds
         * nothing.
         */
        private fun bindTeamTypes(challenge: Challenge, profile: Profile) {
            val inflater = LayoutInflater.from(teamTypesLayout.context)
            teamTypesLayout.removeAllViews()
            challenge.leaderboards?.teamTypes?.forEach { teamTypeStatistics ->
                inflater.inflate(R.layout.item_previouschallenges_teamtype, teamTypesLayout, false).let { view ->
                    TeamTypeViewHolder(view).apply {
                        val type = ChallengeType.findByCode(challenge.type)
                        bind(type, teamTypeStatistics, profile)
                    }.itemView.let { view ->
                        teamTypesLayout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                }
            }
        }

        /**
         * Fills the organisation row's user list with the top users, plus the current user when
         * they are ranked but not among the top.
         */
        private fun bindUsers(challenge: Challenge, myPosition: Int, profile: Profile) {
            val inflater = LayoutInflater.from(teamsLayout.context)
            ChangersLogger.logMessage(PreviousChallengesAdapter::class.simpleName, "ORG HAS " + (challenge.leaderboards?.users?.top?.size) +" users")

            val competitors = challenge.leaderboards?.users
            val top = competitors?.top
            // The current user is appended to the top users when not among them
            val recommendedIsEnabled = top?.any { it.id == profile.user.id } == false
            // For example, with top ids [7, 9], profile id 12 and myPosition 15, the list becomes
            // [7, 9, me]. If me is null, a null entry is appended and addUser binds an empty row
            // for it.
            val topUsers: List<Competitor?>? = when (myPosition > 0 && recommendedIsEnabled) {
                true -> top?.plus(challenge.leaderboards?.users?.me)
                else -> top
            }
            topUsers?.forEach { user ->
                val type = ChallengeType.findByCode(challenge.type)
                addUser(type, user, inflater, profile)
            }
            // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the columns
            // stay aligned when there are no users.
            teamTypeExpander.visibility = when (topUsers.isNullOrEmpty()) {
                true -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }

        /**
         * Each call adds one user row. It also (re)installs the organisation row's toggle
         * listeners, so those listeners exist only once at least one user has been added.
         */
        private fun addUser(type: ChallengeType?, user: Competitor?, inflater: LayoutInflater, profile: Profile) {
            ChangersLogger.logMessage(PreviousChallengesAdapter::class.simpleName, "USER " +user)
            inflater.inflate(R.layout.item_previouschallenges_user, teamsLayout, false).let { view ->
                UserViewHolder(view).apply { bind(type, user, profile) }.itemView.let { view ->
                    teamsLayout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
            }

            // The background and the arrow share the same toggle. Opening shows the user list and
            // turns the arrow 180°, and closing hides the list and turns the arrow back.
            teamTypeBackground.setOnClickListener(FunctionClickListener {
                expanded = !expanded
                when (expanded) {
                    true -> {
                        teamsLayout.visibility = View.VISIBLE
                        teamTypeExpander.animate().rotation(180f).start()
                    }
                    else -> {
                        teamsLayout.visibility = View.GONE
                        teamTypeExpander.animate().rotation(0f).start()
                    }
                }
            })

            teamTypeExpander.setOnClickListener(FunctionClickListener {
                expanded = !expanded
                when (expanded) {
                    true -> {
                        teamsLayout.visibility = View.VISIBLE
                        teamTypeExpander.animate().rotation(180f).start()
                    }
                    else -> {
                        teamsLayout.visibility = View.GONE
                        teamTypeExpander.animate().rotation(0f).start()
                    }
                }
            })
        }

        /**
         * Reads the state of the row's current adapter position. A position with no entry is
         * treated as collapsed.
         */
        private fun isExpandedIn(map: Map<Int, Boolean>) = map.get(bindingAdapterPosition) ?: false

        /**
         * When expanded, the team-type rows are built fresh before they are shown. When collapsed,
         * they are removed, so the next expansion always rebuilds them from the current challenge.
         */
        private fun applyExpansion(expanded: Boolean, challenge: Challenge, profile: Profile){
            when (expanded) {
                true -> {
                    bindTeamTypes(challenge, profile)
                    teamTypesLayout.visibility = View.VISIBLE
                    companyItem.visibility = View.VISIBLE
                    expander.animate().rotation(180f).start()
                }
                else -> {
                    teamTypesLayout.visibility = View.GONE
                    companyItem.visibility = View.GONE
                    expander.animate().rotation(0f).start()
                    teamTypesLayout.removeAllViews()
                }
            }
        }

        /**
         * Fills the row with the challenge's data.
         */
        fun bind(challenge: Challenge, profile: Profile, expandedItems: MutableMap<Int, Boolean>) {

            // A date range is shown only when both dates exist. Each date is moved to the server's
            // time zone before the local date is taken, so the range matches the server's calendar
            // days and not the device's.
            val startColumnText = when (challenge.startDate != null && challenge.endDate != null) {
                true -> ValueFormatter.formatDateRange(translation,
                    ViewUtils.getStartDate(challenge)!!.withZone(ServerConfig.serverTimezone).toLocalDate(),
                    ViewUtils.getEndDate(challenge)!!.withZone(ServerConfig.serverTimezone).toLocalDate()
                )
                else -> ""
            }


            // An unranked user (no me entry or no position) becomes 0, which stops bindUsers from
            // appending them.
            val myPosition = challenge.leaderboards?.users?.me?.position ?: 0
            val type = challenge.type

            // challenge.type is a code here, compared with each enum's code. COINS shows recoins
            // and CO2 shows net weight avoided. Any other code, including null, falls back to
            // distance.
            val endColumnValue = when (type == ChallengeType.COINS.code) {
                true -> ValueFormatter.formatRecoins(translation, (challenge.organisation?.recoinsEarned ?: 0).toFloat())
                else -> {
                    when (type == ChallengeType.CO2.code) {
                        true -> ValueFormatter.formatCo2Weight(translation, challenge.organisation?.netCo2Avoided, App.weightUnit)
                        else -> ValueFormatter.formatDistance(translation, (challenge.organisation?.meters ?: Distance.of(0.0)), App.distanceUnit
                        )
                    }
                }
            }

            // The colour helper needs the enum, so the code is mapped through findByCode first.
            val challengeType = type?.let { ChallengeType.findByCode(it) }
            bindColumns(startColumnText, "", challenge, endColumnValue, colours.colourFor(challengeType, challenge.organisation?.netCo2Avoided))
            bindCompany(profile, challenge, "")
            bindUsers(challenge, myPosition, profile)

            // Applied last, after the columns, organisation row and users are bound. The expansion
            // state comes from the shared map, so a rebind after scrolling restores it.
            applyExpansion(isExpandedIn(expandedItems), challenge, profile)

            // Toggles the stored flag for this position and applies it at once for immediate
            // feedback. notifyItemChanged then rebinds the row, and the rebind reads the same flag
            // back from the map.
            background.setOnClickListener(FunctionClickListener {

                val expanded = !(expandedItems[bindingAdapterPosition] ?: false)
                expandedItems[bindingAdapterPosition] = expanded

                applyExpansion(expanded, challenge, profile)

                notifyItemChanged(bindingAdapterPosition)
            })

            // The arrow does exactly what the background click does, so either target toggles the
            // row.
            expander.setOnClickListener(FunctionClickListener {

                val expanded = !(expandedItems[bindingAdapterPosition] ?: false)
                expandedItems[bindingAdapterPosition] = expanded

                applyExpansion(expanded, challenge, profile)

                notifyItemChanged(bindingAdapterPosition)
            })
        }
    }

    /**
     * Not an inner class, because it needs no adapter state. It shows static column headings.
     */
    class HeaderViewHolder(itemView: View) : BaseViewHolder<SectionItem>(itemView) {

        private val startColumnView = itemView.findViewById<TextView>(R.id.item_previousChallengesHeader_startColumn)
        private val centerColumnView = itemView.findViewById<TextView>(R.id.item_previousChallengesHeader_centerColumn)
        private val endColumnView = itemView.findViewById<TextView>(R.id.item_previousChallengesHeader_endColumn)

        override fun reset() {
            Sydalio.setText(startColumnView, "")
            Sydalio.setText(centerColumnView, "")
            Sydalio.setText(endColumnView, "")
        }

        /**
         * The start column is always left empty, even when the SectionItem has startColumn text.
         * The center and end columns are parsed as HTML.
         */
        fun bindItem(item: SectionItem) {
            Sydalio.setText(startColumnView, "")
            Sydalio.setText(centerColumnView, ValueFormatter.parseHtml(item.centerColumn))
            Sydalio.setText(endColumnView, ValueFormatter.parseHtml(item.endColumn))
        }
    }

    /**
     * A plain view wrapper rather than a RecyclerView holder, because its rows are added directly
     * to nested LinearLayouts.
     */
    inner class UserViewHolder(val itemView: View) {

        private val avatar = itemView.findViewById<AvatarView>(R.id.item_previousChallengesUser_picture)!!
        private val startColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesUser_startColumn)!!
        private val centerColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesUser_centerColumn)!!
        private val endColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesUser_endColumn)!!
        private val background = itemView.findViewById<View>(R.id.item_previousChallengesUser_background)

        /**
         * Fills the row with the competitor's data.
         */
        fun bind(type: ChallengeType?, user: Competitor?, profile: Profile) {
            val userName = user?.firstname ?: ""

            // The avatar is cleared before the new image and fallback text are set, so an earlier
            // picture never stays on a reused view.
            avatar.clearImage()
            avatar.setFallbackText(userName)
            avatar.setImageUrl(user?.image)

            Sydalio.setText(startColumn, "$userName")

            // Uses a translated place label when one exists for the position, and otherwise the
            // plain number. A null position is shown as 0.
            Sydalio.setText(centerColumn,
                LeaderboardPlaceLabels.getPlaceLabel(translation, user?.position)
                    ?: NumberFormatter.formatWholeInt(user?.position ?: 0))

                val topTextStyle = Stylesheets.getStylesheet(".challenge-previous-text-top")

                // Only places 1, 2 and 3 get the top-text stylesheet. Other positions keep the
                // layout's default style.
                when(user?.position){ 1,2,3 -> StyleableTextView.applyStylesheet(centerColumn, topTextStyle)}

            // Here type is already the enum. COINS shows recoins, CO2 shows the CO2 balance (null
            // becomes 0 kg), and anything else shows metres.
            val endColumnValue = when (type) {
                ChallengeType.COINS -> ValueFormatter.formatRecoins(translation, (user?.recoinsEarned?: 0).toFloat())
                ChallengeType.CO2 -> ValueFormatter.formatCo2Weight(translation, user?.co2Balance ?: Weight(0.0), App.weightUnit)
                else -> ValueFormatter.formatDistance(translation, user?.meters, App.distanceUnit)
            }

            Sydalio.setText(endColumn, endColumnValue)

            endColumn.setTextColor(colours.colourFor(type, user?.co2Balance))

            // Matches the user by id against the signed-in profile. The match picks both the
            // background style and the bold font.
            val currentUser = user != null && profile.user.id == user.id
            val backgroundColourStyle = Stylesheets.getStylesheet(if (currentUser) ".challenge-previous-current-user" else ".challenge-previous-other-user").getStyle("background-color")!!
            background.setBackgroundColor(Colour.parse(backgroundColourStyle).asInt)
            val font = if (currentUser) AppTypefaces.instance.boldFont else AppTypefaces.instance.regularFont
            listOf(startColumn, centerColumn, endColumn).forEach { it.typeface = font }

            // Clicking a row with a null user does nothing. Otherwise the adapter-level listener
            // receives the competitor.
            val listener: (View) -> Unit = { _ ->
                user?.let {
                    this@PreviousChallengesAdapter.listener?.onUserClick(it)
                }
            }

            background.setOnClickListener(FunctionClickListener(listener))
            avatar.setOnClickListener(FunctionClickListener(listener))
        }
    }

    /**
     * One team row inside an expanded team type. Its expanded flag controls whether the team's top
     * users are inflated below it.
     */
    inner class TeamViewHolder(val itemView: View) {

        private var expanded = false

        private val startColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeam_startColumn)!!
        private val centerColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeam_centerColumn)!!
        private val endColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeam_endColumn)!!
        private val background = itemView.findViewById<View>(R.id.item_previousChallengesTeam_background)
        private val usersLayout = itemView.findViewById<LinearLayout>(R.id.item_previousChallengesTeam_usersLayout)
        private val expander = itemView.findViewById<View>(R.id.item_previousChallengesTeam_expander)

        fun isExpanded() = expanded

        fun setExpanded(isExpanded: Boolean) {
            expanded = isExpanded
        }

        /**
         * Fills the row with the team's data.
         */
        fun bind(type: ChallengeType?, team: TeamStatistics?, matchedTeam: TeamStatistics?,
                 profile: Profile, isMyTeam: Boolean) {

            val topTextStyle = Stylesheets.getStylesheet(".challenge-previous-text-top")

            val teamName = team?.name ?: ""

            Sydalio.setText(startColumn, "$teamName")
            // Same place-label rule as user rows: a translated label when available, otherwise the
            // number, with null shown as 0.
            Sydalio.setText(centerColumn, LeaderboardPlaceLabels.getPlaceLabel(translation, team?.position) ?: NumberFormatter.formatWholeInt(team?.position ?: 0))
            when (team?.position) { 1, 2, 3 -> StyleableTextView.applyStylesheet(centerColumn, topTextStyle) }
            Sydalio.setText(endColumn,
                when (type) {
                    ChallengeType.COINS -> ValueFormatter.formatRecoins(translation, (team?.recoinsEarned?: 0 ).toFloat())
                    ChallengeType.CO2 -> ValueFormatter.formatCo2Weight(translation, team?.co2Balance ?: Weight(0.0), App.weightUnit)
                    else -> ValueFormatter.formatDistance(translation, team?.meters ?: Distance(0.0), App.distanceUnit) })
            endColumn.setTextColor(colours.colourFor( type, team?.co2Balance ?: Weight(0.0)))

            // The team's background colour comes from a stylesheet, chosen by whether this is the
            // current user's team.
            val backgroundStyle = Stylesheets.getStylesheet(
                when (isMyTeam) {
                    true -> ".challenge-previous-current-team"
                    else -> ".challenge-previous-other-team"
                })

            val topBackgroundStyle = backgroundStyle.getStyle("background-color")!!
            background.setBackgroundColor(Colour.parse(topBackgroundStyle).asInt)

            val topBackgroundColour = when (isMyTeam) {
                true -> R.color.rankings_me_overlay
                else -> R.color.blue_walk_light_50p
            }

            ContextCompat.getColor(itemView.context, topBackgroundColour)

            val font = when (isMyTeam) {
                true -> AppTypefaces.instance.boldFont
                else -> AppTypefaces.instance.regularFont
            }

            listOf(startColumn, centerColumn, endColumn).forEach { it.typeface = font }

            // The arrow is hidden when the matched team has no top users. In restricted brand
            // flavors it is also hidden for every team except the user's own.
            expander.visibility = when (matchedTeam?.users?.top.isNullOrEmpty() || (BrandFlavor.instance.isRestrictedFlavor && !isMyTeam)) {
                true -> View.INVISIBLE
                else -> View.VISIBLE
            }

            val listener = { _:View ->
                if (!(BrandFlavor.instance.isRestrictedFlavor && (!BrandFlavor.instance.isRestrictedFlavor || !isMyTeam))) {
                    expanded = !expanded
                    when (expanded) {
                        true -> {
                            expander.animate().rotation(180f).start()
                            usersLayout.visibility = View.VISIBLE
                            val inflater = LayoutInflater.from(usersLayout.context)
                            // Users are inflated on each expansion and removed on each collapse,
                            // so the list always reflects the matchedTeam passed to the latest
                            // bind.
                            matchedTeam?.users?.top?.forEach { user ->
                                inflater.inflate(R.layout.item_previouschallenges_user, usersLayout, false).let { view ->
                                    UserViewHolder(view).apply { bind(type, user, profile) }.itemView.let { view ->
                                        usersLayout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                    }
                                }
                            }
                        }
                        else -> {
                            expander.animate().rotation(0f).start()
                            usersLayout.visibility = View.GONE
                            usersLayout.removeAllViews()
                        }
                    }
                }
            }

            expander.setOnClickListener(FunctionClickListener(listener))
            background.setOnClickListener(FunctionClickListener(listener))
        }
    }

    /**
     * Footer row shown while endReached is false. Tapping it asks the listener for more items.
     */
    inner class LoadMoreViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        private val loadMoreView = itemView.findViewById<TextView>(R.id.item_previousChallenges_loadMore)!!

        override fun reset() {
            Sydalio.setText(loadMoreView, "")
        }

        /**
         * The click handler is replaced on every bind, so it always calls the listener passed to
         * the latest bind. If that listener is null, the tap does nothing.
         */
        fun bind(listener: ChallengeClickListener?) {
            loadMoreView.setOnClickListener { listener?.onLoadMore() }
            Sydalio.setText(loadMoreView, ValueFormatter.parseHtml(translation.formatSingle(R.string.load_more)))
        }
    }

    /**
     * Serves both URL logos (type 0) and resource logos (type 4) through the same Coil image
     * loader.
     */
    inner class LogoViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {

        private val image = itemView.findViewById<ImageView>(R.id.item_previouschallengelogo_image)!!

        /**
         * Clearing the image view through Coil's extension cancels its pending request, so a slow
         * load for an earlier item cannot land on a recycled row.
         */
        override fun reset() {
            image.clear()
        }

        fun loadLogoUrl(url: String) {

            coil.Coil.imageLoader(image.context).enqueue(coil.request.ImageRequest.Builder(image.context)
                .data(url)
                .target(image).build())
        }

        fun loadLogoResource(resource: Int) {

            coil.Coil.imageLoader(image.context).enqueue(coil.request.ImageRequest.Builder(image.context)
                .data(resource)
                .target(image).build())
        }
    }

    /**
     * One team-type row inside an expanded challenge. Toggling it adds or removes one
     * TeamViewHolder row per team.
     */
    inner class TeamTypeViewHolder(val itemView: View) {

        private var expanded = false

        private val startColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeamType_startColumn)!!
        private val centerColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeamType_centerColumn)!!
        private val endColumn = itemView.findViewById<TextView>(R.id.item_previousChallengesTeamType_endColumn)!!
        private val teamsLayout = itemView.findViewById<LinearLayout>(R.id.item_previousChallengesTeamType_teamsLayout)
        private val expander = itemView.findViewById<View>(R.id.item_previousChallengesTeamType_expander)
        private val background = itemView.findViewById<View>(R.id.item_previousChallengesTeamType_background)

        /**
         * Collapsing removes the team rows and hides the layout. Expanding inflates a row for each
         * team and marks a team as the user's own when its id equals myTeam's id. The layout is
         * made visible inside the loop, so with no teams it stays hidden.
         */
        private fun updateExpanded(inflater: LayoutInflater, statistics: TeamTypeStatistics?, type: ChallengeType?, expanded: Boolean, myTeam: TeamStatistics?, profile: Profile) {
            if (!expanded) {
                expander.animate().rotation(0f).start()
                teamsLayout.removeAllViews()
                teamsLayout.visibility = View.GONE
            } else {
                expander.animate().rotation(180f).start()
                statistics?.teams?.forEach { team ->
                    inflater.inflate(R.layout.item_previouschallenges_team, teamsLayout, false).let { view ->
                        TeamViewHolder(view).apply {
                            // The matched team is looked up by id in the same teams list, and it
                            // supplies the users shown when that team row expands.
                            bind(type, team, statistics?.teams?.firstOrNull { it.id == team.id }, profile, myTeam?.id == team.id)
                        }.itemView.let { view ->
                            teamsLayout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                        }
                    }
                    teamsLayout.visibility = View.VISIBLE
                }
            }
        }

        /**
         * myTeam is the first team whose users include a me entry, meaning the team that contains
         * the signed-in user.
         */
        fun bind(type: ChallengeType?, statistics: TeamTypeStatistics, profile: Profile) {

            val myTeam = statistics.teams?.find { it.users?.me != null }
            Sydalio.setText(startColumn, statistics.name)
            Sydalio.setText(centerColumn, "")

            // Same type rule as the other rows: COINS shows recoins, CO2 shows the CO2 balance,
            // and anything else shows distance.
            Sydalio.setText(endColumn, when (type) {
                ChallengeType.COINS -> ValueFormatter.formatRecoins(translation, (statistics.recoinsEarned?: 0.0).toFloat())
                ChallengeType.CO2 -> ValueFormatter.formatCo2Weight(translation, statistics.co2Balance, App.weightUnit)
                else -> ValueFormatter.formatDistance(translation, statistics.meters, App.distanceUnit)
            })

            endColumn.setTextColor(colours.colourFor(type, statistics.co2Balance))

            // Both click targets flip the holder's own flag and rebuild or clear the team rows to
            // match it.
            background.setOnClickListener(FunctionClickListener {
                expanded = !expanded
                updateExpanded(LayoutInflater.from(teamsLayout.context), statistics, type, expanded, myTeam, profile)
            })

            expander.setOnClickListener(FunctionClickListener {
                expanded = !expanded
                updateExpanded(LayoutInflater.from(teamsLayout.context), statistics, type, expanded, myTeam, profile)
            })
        }
    }

    /**
     * HeaderViewHolder shows only centerColumn and endColumn. startColumn is never displayed.
     */
    class SectionItem(val startColumn: String,
                      val centerColumn: String,
                      val endColumn: String)

    /**
     * Implemented by the screen hosting the list. onLoadMore comes from the footer row and
     * onUserClick from any user row or avatar with a non-null competitor.
     */
    interface ChallengeClickListener {
        fun onLoadMore()
        fun onUserClick(competitor: Competitor)
    }
}
