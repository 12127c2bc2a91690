/*
 * Loads another user's community profile from four independent reads and binds the results into a
 * weakly held view. The four reads are statistics, charity, a Profile read with no user id, and
 * the user's teams; loadData starts all four together from onStart. Each result lands in its own
 * callback, which stores the value, fresh or cached, in a shared field. Binding happens only once
 * all four fields are non-null, so whichever result arrives last triggers bindUser. bindUser picks
 * a full, basic or default presentation and then own or other actions. An AtomicBoolean stops
 * onStart from launching a second load until a binding or the default fallback has finished.
 */
package com.zenrania.changers.view.community

import android.net.Uri
import android.text.TextUtils
import com.zenrania.changers.app.App
import com.zenrania.changers.base.WeakViewPresenter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.model.statistics.YearStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.ReadUserTeams
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadAnotherUserStatistics
import com.zenrania.changers.domain.usecase.statistics.ReadUserCharity
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.LocalDate
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The view is held only through a WeakReference, so every view call goes through
 * viewReference.get() and is skipped once the view has been collected.
 */
class CommunityProfilePresenter(
    view: CommunityProfileView,
    translation: Translator,
    private val user: Competitor,
    private val share: AboutUserFragment.Companion.Preview?,
) : WeakViewPresenter<CommunityProfilePresenter.CommunityProfileView>(
    WeakReference<CommunityProfilePresenter.CommunityProfileView>(view),
    translation
) {

    /**
     * Commands the presenter issues; several are called in pairs (hide then show, set then hide),
     * so an implementation must apply them in call order.
     */
    interface CommunityProfileView : WeakViewPresenter.WeakView {
        fun showOwnProfileActions()
        fun showOtherProfileActions()
        fun setAvatar(uri: Uri)
        fun setLocation(location: String)
        fun hideLocation()
        fun setName(firstname: String)
        fun clearUserName()
        fun showDetails()
        fun showLoading()
        fun showNoTrees()
        fun showTreesPlanted(firstname: String, trees: Int, drawable: Int)
        fun setTeamsText(text: String)
        fun hideTeamList()
        fun showVerifiedBadge()
        fun hideVerifiedBadge()
        fun showDescriptionSection()
        fun showDescription(description: String)
        fun showTreeSection()
        fun showYearStatistics(statistics: UserStatistics, data: YearStatistics, teams: List<UserTeam>)
        fun showStatsPlaceholder()
        fun showShareContent(member: CommunityMember)
        fun showTeamList()
        fun showImageError()
        fun hideProgress()
        fun hideSummary()
    }

    /**
     * These four fields collect the read results; each stays null until its callback stores a
     * value, and nothing resets them, so on a later load the first callback to return binds with
     * the other three values from the earlier load.
     */
    private var statistics: UserStatistics? = null
    private var profile: Profile? = null
    private var teams: List<UserTeam>? = null
    private var charity: Charity? = null

    /**
     * On success or cached error the list is stored and binding is attempted; on plain error
     * nothing is stored, so on a first load teams stays null and no later callback can reach
     * bindUser.
     */
    private val teamsCallback = object : ReadEntity.ReadCallback<List<UserTeam>> {
        override fun onSuccess(entity: List<UserTeam>) {
            teams = entity

            // Each elvis return leaves binding to the last arriving result: if statistics, charity
            // and profile arrive first they all return here, and the teams result then binds.
            val userProfile = profile ?: return
            val stats = statistics ?: return
            val userCharity = charity ?: return
            val userTeams = entity
            bindUser(
                statistics = stats,
                charity = userCharity,
                profile = userProfile,
                userTeams = userTeams
            )
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<UserTeam>) {
            ChangersLogger.logException(CommunityProfilePresenter::class.simpleName, throwable)

            teams = cachedVersion
            val userProfile = profile ?: return
            val stats = statistics ?: return
            val userCharity = charity ?: return
            val userTeams = cachedVersion
            bindUser(
                statistics = stats,
                charity = userCharity,
                profile = userProfile,
                userTeams = userTeams
            )
        }

        override fun onError(throwable: Throwable) {
            showDefaultProfile()
        }
    }

    /**
     * Besides feeding bindUser, a profile result can show the verified badge on its own, before
     * the other reads finish.
     */
    private val profileCallback = object : ReadEntity.ReadCallback<Profile> {
        override fun onSuccess(entity: Profile) {
            profile = entity

            // The badge needs both the brand flavor check and the organisation's kudosEnabled
            // setting to be true; a null organisation or settings counts as false.
            if (BrandFlavor.isKudosEnabled(entity)) {
                if (entity.user.organisationEntity?.settings?.kudosEnabled == true) {
                    viewReference.get()?.showVerifiedBadge()
                }
            }

            val userStatistics = statistics ?: return
            val userTeams = teams ?: return
            val userCharity = charity ?: return

            bindUser(
                statistics = userStatistics,
                charity = userCharity,
                profile = entity,
                userTeams = userTeams
            )
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            ChangersLogger.logThrowable(throwable)
            profile = cachedVersion
            val userStatistics = statistics ?: return
            val userTeams = teams ?: return
            val userCharity = charity ?: return

            bindUser(
                statistics = userStatistics,
                charity = userCharity,
                profile = cachedVersion,
                userTeams = userTeams
            )
        }

        override fun onError(throwable: Throwable) {
            ChangersLogger.logThrowable(throwable)
            showDefaultProfile()
        }
    }

    /**
     * Same store-then-gate pattern as the other callbacks, keyed on the charity value that drives
     * the tree section.
     */
    private val charityCallback = object : ReadEntity.ReadCallback<Charity> {
        override fun onSuccess(entity: Charity) {
            charity = entity

            val userStatistics = statistics ?: return
            val userProfile = profile ?: return
            val userCharity = charity ?: return
            val userTeams = teams ?: return
            bindUser(
                statistics = userStatistics,
                charity = userCharity,
                profile = userProfile,
                userTeams = userTeams
            )
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Charity) {
            ChangersLogger.logThrowable(throwable)

            charity = cachedVersion

            val userStatistics = statistics ?: return
            val userProfile = profile ?: return
            val userCharity = charity ?: return
            val userTeams = teams ?: return
            bindUser(
                statistics = userStatistics,
                charity = userCharity,
                profile = userProfile,
                userTeams = userTeams
            )
        }

        // With no cached charity, the default profile is shown and the tree section shows no
        // trees. The other stored values are left as they are.
        override fun onError(throwable: Throwable) {
            ChangersLogger.logThrowable(throwable)
            showDefaultProfile()
            viewReference.get()?.showNoTrees()
        }
    }


    /**
     * Statistics decide which presentation bindUser picks, but like the others they are bound only
     * once profile, teams and charity are all present.
     */
    private val statisticsCallback = object : ReadEntity.ReadCallback<UserStatistics> {
        override fun onSuccess(entity: UserStatistics) {
            statistics = entity
            val userProfile = profile ?: return
            val userTeams = teams ?: return
            val userCharity = charity ?: return
            bindUser(statistics = entity, charity = userCharity, profile = userProfile, userTeams = userTeams)
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: UserStatistics) {
            // Only the throwable's string form is logged here, under the AboutUserFragment tag,
            // before falling back to the cached statistics.
            ChangersLogger.logMessage(AboutUserFragment::class.simpleName, throwable.toString())

            statistics = cachedVersion
            val userProfile = profile ?: return
            val userTeams = teams ?: return
            val userCharity = charity ?: return
            bindUser(statistics = cachedVersion, charity = userCharity, profile = userProfile, userTeams = userTeams)
        }

        override fun onError(throwable: Throwable) {
            ChangersLogger.logThrowable(throwable)
            showDefaultProfile()
        }
    }

    /**
     * Repositories are taken once per presenter from the shared provider and handed to the
     * matching use case in loadData.
     */
    private val statisticsRepository = RepositoryProvider.instance.provideGroupRepository()
    private val charityRepository = RepositoryProvider.instance.provideGroupMembersRepository()
    private val teamsSource = RepositoryProvider.instance.provideUserTeamsReader()
    private val profileRepository = RepositoryProvider.instance.provideUserRepository()
    /**
     * bindUser sets this back to false once a binding completes, and showDefaultProfile does too.
     */
    private val started = AtomicBoolean(false)

    /**
     * Called only from the callbacks, once all four values exist; chooses the presentation, then
     * the action set, applies share preview overrides, and finally releases the start flag.
     */
    private fun bindUser(
        statistics: UserStatistics,
        charity: Charity,
        profile: Profile,
        userTeams: List<UserTeam>
    ) {
        when {
            // With a share preview, the choice depends on the competitor's own image and name
            // flags, and the statistics visibility settings are ignored.
            share != null -> {
                when {
                    // With both image and name shown the full profile is shown. With only the
                    // name shown the basic profile is shown. Anything else falls back to the
                    // default profile.
                    user.isImageShown && user.isNameShown -> {
                        showFullProfile(statistics = statistics, charity = charity, userTeams = userTeams)
                    }

                    user.isNameShown -> {
                        showBasicProfile(statistics = statistics, userTeams = userTeams)
                    }

                    else -> showDefaultProfile()
                }
            }

            // Without a preview: visible true with settings.about true gives the full profile,
            // visible true alone gives the basic one, and visible false or null gives the default.
            statistics.visible == true && statistics.settings?.about == true -> {
                showFullProfile(statistics = statistics, charity = charity, userTeams = userTeams)
            }
            statistics.visible == true -> showBasicProfile(statistics = statistics, userTeams = userTeams)
            else -> showDefaultProfile()

        }

        // Runs after every presentation branch, including the default one, comparing the loaded
        // profile's user id with the competitor's id.
        if (profile.user.id == user.id) {
            viewReference.get()?.showOwnProfileActions()
        } else {
            viewReference.get()?.showOtherProfileActions()
        }

        // Preview values are applied after the chosen presentation, so they overwrite the name,
        // description and location it set.
        share?.let { preview ->
            val activeView = viewReference.get() ?: return@let
            user.firstname?.let { firstname -> activeView.setName(firstname) }
            // a missing or unparsable image path shows the image error state
            try {
                Uri.parse(user.image!!)
            } catch (error: Throwable) {
                activeView.showImageError()
            }

            preview.backgroundImage?.let {
                activeView.showDescription(it.toString())
            }
            // The location text is set even when blank and then hidden, so a blank about both
            // clears and hides it.
            activeView.setLocation(preview.about)
            if (preview.about.isBlank()) activeView.hideLocation()
        }

        // Progress is hidden and the flag cleared only after the view has been filled, so a new
        // onStart cannot reload mid-binding.
        viewReference.get()?.hideProgress()
        started.set(false)
    }

    /**
     * The flag is cleared before the view check, so a later onStart can reload even when the view
     * is already gone.
     */
    private fun showDefaultProfile() {
        started.set(false)
        val activeView = viewReference.get() ?: return

        clearProfileViews()

        // After the reset, only a competitor with visible true gets the avatar and name back; null
        // or false leaves the cleared state.
        if (user.visible == true) {
            try {
                val uri = Uri.parse(user.image)
                activeView.setAvatar(uri)
            } catch (error: Throwable) {
                activeView.showImageError()
            }

            // setName returns Unit, so the elvis branch runs only when firstname is null, clearing
            // the name instead.
            user.firstname?.let { firstname -> activeView.setName(firstname) }
                ?: activeView.clearUserName()
        }
    }

    /**
     * Puts every section into its empty state: image error, no name, badge, location, team list or
     * summary, the stats placeholder, and no progress.
     */
    private fun clearProfileViews() {
        val activeView = viewReference.get() ?: return

        activeView.showImageError()
        activeView.clearUserName()
        activeView.hideVerifiedBadge()
        activeView.hideLocation()
        activeView.hideTeamList()
        activeView.showStatsPlaceholder()
        activeView.hideSummary()
        activeView.hideProgress()
    }

    /**
     * Fills every section from the statistics: about, background, name, avatar, teams, this year's
     * figures and trees.
     */
    private fun showFullProfile(statistics: UserStatistics, charity: Charity, userTeams: List<UserTeam>) {
        ChangersLogger.logMessage(AboutUserFragment::class.simpleName, statistics.toString())
        viewReference.get()?.showLoading()
        viewReference.get()?.showDetails()
        // isEmpty is true for both null and "", so either hides the location.
        if (TextUtils.isEmpty(statistics.about)) {
            viewReference.get()?.hideLocation()
        } else {
            viewReference.get()?.showDescriptionSection()
            viewReference.get()?.setLocation(statistics.about ?: "")
        }

        // Runs for any non-null about, including "", after the branch above.
        statistics.about?.let {
            viewReference.get()?.setLocation(it)
            ChangersLogger.logMessage(AboutUserFragment::class.simpleName, it)
        }

        statistics.backgroundImage?.let { image -> viewReference.get()?.showDescription(image) }

        viewReference.get()?.setName(statistics.firstname ?: "")

        statistics.image?.let { image -> viewReference.get()?.setAvatar(Uri.parse(image)) }

        // The team list is hidden first and shown again only when there are teams.
        viewReference.get()?.hideTeamList()

        if (userTeams.isEmpty()) {
            viewReference.get()?.hideTeamList()
        } else {
            viewReference.get()?.showTeamList()
            viewReference.get()?.setTeamsText(
                userTeams.joinToString(" • ") { it.team?.name ?: it.teamId.toString() }
            )
        }

        // Reads the teams field rather than the parameter; on every path into bindUser both hold
        // the same list, so this block runs.
        teams?.let { userTeams ->
            val year = LocalDate.now().year.toString()

            // select statistics for current year
            val yearStatistics = statistics.years?.firstOrNull { yearStatistics -> yearStatistics.year == year }

            // bind retrieved statistics
            if (yearStatistics != null) {
                viewReference.get()?.showYearStatistics(statistics = statistics, data = yearStatistics, teams = userTeams)
            } else {
                viewReference.get()?.showStatsPlaceholder()
            }

            // Any null link in the charity chain counts as zero trees.
            val trees = charity.treePlanting?.project?.user?.trees?.toInt() ?: 0


            // Zero trees with no project gives the no-trees state; zero trees with a project id,
            // or five trees with none, both show the tree section with that count.
            when {
                // no trees planted and no tree project selected
                trees <= 0 && !charity.hasTreePlantingProjectId() -> {
                    viewReference.get()?.showNoTrees()
                }

                else -> {
                    viewReference.get()?.showTreeSection()
                    viewReference.get()?.showTreesPlanted(
                        statistics.firstname ?: "",
                        trees,
                        TreeDrawableResolver.getTreeDrawableId(App.appContext, trees)
                    )
                }
            }
        }

    }

    /**
     * Same name, avatar, background, about and team handling as the full profile, but no year
     * figures or trees: the stats placeholder is shown and the summary hidden.
     */
    private fun showBasicProfile(statistics: UserStatistics, userTeams: List<UserTeam>) {
        val activeView = viewReference.get() ?: return

        activeView.setName(statistics.firstname ?: "")

        statistics.image?.let { image ->
            activeView.setAvatar(Uri.parse(image))
        }

        statistics.backgroundImage?.let { image -> activeView.showDescription(image) }

        if (TextUtils.isEmpty(statistics.about)) {
            activeView.hideLocation()
        } else {
            activeView.showDescriptionSection()
            activeView.setLocation(statistics.about ?: "")
        }

        activeView.hideTeamList()

        if (userTeams.isEmpty()) {
            activeView.hideTeamList()
        } else {
            activeView.showTeamList()

            userTeams
                .joinToString(" • ") { it.team?.name ?: it.teamId.toString() }
                .apply { activeView.setTeamsText(this) }
        }

        activeView.showStatsPlaceholder()
        activeView.hideSummary()
    }

    /**
     * The four reads start back to back with no ordering between them, which is why every callback
     * gates on the other three fields; each gets fresh IO and Main scopes.
     */
    private fun loadData() {
        ReadAnotherUserStatistics(
            userId = user.id,
            callback = statisticsCallback,
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = CoroutineScope(Dispatchers.Main),
            repository = statisticsRepository,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
        ).perform()

        ReadUserCharity(
            userId = user.id,
            callback = charityCallback,
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = CoroutineScope(Dispatchers.Main),
            repo = charityRepository,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl
        ).perform()

        ReadProfile(
            callback = profileCallback,
            backgroundScope = CoroutineScope(Dispatchers.IO),
            mainScope = CoroutineScope(Dispatchers.Main),
            repository = profileRepository,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl
        ).perform()

        // Teams are read with forceRefresh set and for the viewed user's id, while ReadProfile
        // gets no user id.
        ReadUserTeams(
            callback = teamsCallback,
            executor = CoroutineScope(Dispatchers.IO),
            mainThread = CoroutineScope(Dispatchers.Main),
            repository = teamsSource,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
            forceRefresh = true,
            userId = user.id
        ).perform()
    }

    override fun onStart() {
        super.onStart()
        // getAndSet(true) lets only the first call through until bindUser or showDefaultProfile
        // clears the flag.
        if (started.getAndSet(true)) return
        loadData()
    }

    /**
     * Built only from the competitor passed in, so sharing works before any read has returned.
     */
    fun showShareDialog() {
        val member = CommunityMember(
            memberId = user.id,
            firstName = user.firstname,
            lastName = user.lastname,
            imageUrl = user.image
        )
        view?.showShareContent(member)
    }
}
