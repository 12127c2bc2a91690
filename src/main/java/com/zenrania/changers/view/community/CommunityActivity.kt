/*
 * Hosts the community screens in one content container, swapping the timeline, own posts,
 * notifications and the kudos flow (recipient picker, send form, theme picker) by replacing the
 * fragment under a fixed tag. The tag of the fragment currently shown then decides what the back
 * button does. Organisation, area and privacy choices reach this activity through listener
 * callbacks, are kept in fields and are pushed back into the send-kudos fragment once a theme is
 * confirmed. Intent extras decide whether the kudos flow opens at start, whether a participant is
 * preselected, and whether sending or going back closes the screen. The floating button opens the
 * post editor for a result, and a successful result reloads the current list.
 */
package com.zenrania.changers.view.community

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.community.CommunityUser
import com.zenrania.changers.domain.model.kudos.KudosParticipant
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.customviews.StyleableBottomNavigationView
import com.zenrania.changers.view.kudos.KudosSelectRecipientsFragment
import com.zenrania.changers.view.kudos.KudosThemeFragment
import com.zenrania.changers.view.kudos.SendKudosFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CommunityActivity : InjectableCommunityActivity(),
    CommunityFragment.CommunityUserListener,
    SendKudosFragment.SendKudosListener, KudosSelectRecipientsFragment.RecipientActionListener, CommunityBaseFragment.Listener, KudosThemeFragment.KudosThemeListener {


    /**
     * Kept so the same send-kudos instance, with what the user already entered, can be shown again
     * after the theme picker; null until a recipient is chosen or an email is searched.
     */
    private var kudosFragment: SendKudosFragment? = null
    private val selectRecipientsTag = "selectRecipients"
    private val kudosPickThemeTag = "KudosPickThemeFragmentTag"
    private val notificationsTag = "NotificationsFragment"
    private val ownCommunityTag = "CommunityFragmentOwn"
    private val communityTag = "CommunityFragment"
    /**
     * Set from the intent in onCreate and consumed in onStart.
     */
    private var openKudosOnStart = false

    private val sendKudosTag = "SendKudosFragment"
    /**
     * Kudos selection state, filled by onOrganisationEntitySelected and onOrganisationAreaSelected
     * and replayed by onThemeConfirmed.
     */
    private var privacy: Int? = null
    private var organisation: OrganisationEntity? = null
    private var organisationArea: OrganisationEntity.OrganisationArea? = null
    /**
     * Read from the "isFromChallenge" extra; when true, sending kudos or going back from the send
     * form closes the activity instead of returning to the timeline.
     */
    private var fromChallenge = false

    companion object Launcher {
        private const val REQUEST_CREATE_POST = 1013

        /**
         * The openKudos flag is stored under "OPEN_KUDOS", the key readOpenKudosExtra reads.
         */
        fun createIntent(context: Context, openKudos: Boolean = false) = Intent(
            context,
            CommunityActivity::class.java
        ).also { intent ->
            intent.putExtra("OPEN_KUDOS", openKudos)
        }
    }

    override fun createFragment(): CommunityFragment {
        return CommunityFragment.newInstance(false)
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Reads whether the kudos flow should be opened when this activity starts.
     */
    private fun readOpenKudosExtra() {
        openKudosOnStart = intent.getBooleanExtra("OPEN_KUDOS", false)
    }

    /**
     * Reloads the current content fragment after a post was created.
     */
    private fun reloadContentFragment() {
        // Only a CommunityBaseFragment is reloaded; any other fragment in the container is just
        // logged.
        supportFragmentManager.findFragmentById(R.id.top_level_content)?.let { fg ->
            ChangersLogger.logMessage(CommunityActivity::class.java.simpleName, "Reload posts")
            ChangersLogger.logMessage(
                CommunityActivity::class.java.simpleName,
                "contents fragment: ${fg::class.java.simpleName}"
            )
            (fg as? CommunityBaseFragment)?.apply {
                reloadData(true)
            }
        }
    }

    private fun showFragment(fragment: androidx.fragment.app.Fragment, tag: String) {
        // The replacement is not added to the back stack, so back handling relies on the tag
        // checks in onBackPressed; commitAllowingStateLoss lets the swap run even after state has
        // been saved, at the risk of it not being restored.
        supportFragmentManager.beginTransaction().replace(R.id.top_level_content, fragment, tag)
            .commitAllowingStateLoss()
    }

    private fun setupFab() {
        val styleSheet = Stylesheets.getStylesheet(".community-icon")
        // The button is tinted only when the ".community-icon" stylesheet has a "tint-color" that
        // parses; otherwise its existing tint stays.
        val color = styleSheet?.let {
            it.property("tint-color")?.let { it1 -> Colour.parse(it1) }
        }
        color?.let {
            findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).backgroundTintList =
                ViewUtils.toColorStateList(color)
        }
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).setOnClickListener {
            startActivityForResult(EditPostActivity.createIntent(this), REQUEST_CREATE_POST)
        }
    }

    override fun onUserClick(user: CommunityUser) {
        showProfileDialog(user)
    }

    override fun onAvatarClick(user: CommunityUser) {
        showProfileDialog(user)
    }

    private fun showProfileDialog(user: CommunityUser) {
        // A Competitor is built from the user's id, first name and image and marked enabled;
        // showNow commits the dialog synchronously.
        AboutUserFragment.newInstance(
            Competitor(
                id = user.id,
                firstname = user.firstname,
                image = user.image,
                enabled = true
            )
        )
            .showNow(
                supportFragmentManager,
                AboutUserFragment::class.java.simpleName
            )
    }

    private fun showKudosFragment() {
        // Does nothing when no send-kudos fragment has been created yet.
        kudosFragment?.let {
            showFragment(
                it,
                sendKudosTag
            )
        }
    }

    override fun onNotificationsClicked() {
        showFragment(CommunityNotificationsFragment.newInstance(), notificationsTag)
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.GONE
    }

    override fun onTimelineClicked() {
        showFragment(CommunityFragment.newInstance(false), communityTag)
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.VISIBLE
    }

    override fun onThemePickerRequested(
        previouslySelected: String,
        kudosParticipant: KudosParticipant?,
        email: String
    ) {
        var emailAddress = email
        // With a participant, the label handed to the theme picker becomes the formatted first and
        // last name, missing parts turning into empty strings; otherwise the email itself is used.
        kudosParticipant?.apply { emailAddress = translation.formatWithUnit(R.string.s_s,kudosParticipant.firstname ?: "",kudosParticipant.lastname ?: "") }
        showFragment(KudosThemeFragment.newInstance(emailAddress, kudosParticipant?.image), kudosPickThemeTag)
    }

    override fun onSearchSubmitted(email: String) {
        kudosFragment = SendKudosFragment.newInstanceForEmail(email)
        showKudosFragment()
    }

    override fun onKudosClicked() {
        // Entering the recipient picker hides both the bottom navigation and the button;
        // onNavigateBack and onKudosSent show them again.
        showFragment(KudosSelectRecipientsFragment.newInstance(), selectRecipientsTag)
        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).let { navview ->
            navview.visibility = View.GONE
        }
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.GONE
    }

    override fun onThemePickerDismissed() {
        showKudosFragment()
    }

    override fun onNavigateBack() {
        showFragment(CommunityFragment.newInstance(), communityTag)
        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.VISIBLE
    }

    /**
     * Coming from a challenge, the whole screen closes after sending; otherwise the timeline is
     * shown and the navigation and button hidden by onKudosClicked become visible again.
     */
    override fun onKudosSent() {
        if (fromChallenge) {
            closeScreen()
            return
        }
        showFragment(CommunityFragment.newInstance(), communityTag)
        findViewById<StyleableBottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.VISIBLE
    }

    override fun onCloseClicked() {
        closeScreen()
    }

    override fun onThemeConfirmed(theme: KudosTheme) {
        // The fragment is shown first, and the theme and the stored organisation, area and privacy
        // are then restored into that same instance.
        showKudosFragment()
        kudosFragment?.restoreTheme(theme)
        kudosFragment?.restoreSelection(organisationArea, organisation, privacy)
    }

    override fun onOrganisationEntitySelected(privacy: Int?, entity: OrganisationEntity?) {
        this.privacy = privacy
        this.organisation = entity
    }

    override fun onParticipantChosen(member: KudosParticipant) {
        kudosFragment = SendKudosFragment.newInstance(member)
        showKudosFragment()
    }

    override fun onOrganisationAreaSelected(area: OrganisationEntity.OrganisationArea?) {
        organisationArea = area
    }

    override fun getLayoutId(): Int {
        return R.layout.community_activity
    }

    override fun getFabIcon()= R.drawable.createpost as Int?


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the post editor triggers a reload; other codes or a cancel
        // leave the list unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_POST) {
            ChangersLogger.logMessage(CommunityActivity::class.java.simpleName, "POST CREATED")
            reloadContentFragment()
        }
    }

    override fun getNavSelectedId(): Int {
        // The Bielefeld brand uses its own bottom navigation item id for the community tab.
        return if (BrandFlavor.instance.isBielefeld())  R.id.bielefeld_bottomnav_community else  R.id.bottomnav_community
    }

    override fun getTitleRes(): Int? {
        return R.string.timeline
    }


    override fun onMyPostsSelected() {
        showFragment(CommunityFragment.newInstance(true), ownCommunityTag)
        findViewById<FloatingActionButton>(R.id.toplevel_activity_fab).visibility = View.GONE
    }


    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.top_level_content)
        val tag = current?.tag
        ChangersLogger.logMessage("CommunityActivity", "Current fragment is $tag")
        // The send form goes back to the recipient picker, or closes when launched from a
        // challenge; the recipient picker returns to the timeline; the theme picker returns to the
        // send form; the timeline, own posts and notifications fall back to the default behaviour.
        when (tag) {
            communityTag -> super.onBackPressed()
            sendKudosTag -> onBackPressed2()
            selectRecipientsTag -> onNavigateBack()
            kudosPickThemeTag -> onThemePickerDismissed()
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is read once per creation, so a recreated activity reopens the kudos flow
        // again.
        readOpenKudosExtra()
        setupFab()
        invalidateOptionsMenu()
    }

    override fun onStart() {
        super.onStart()
        if (openKudosOnStart){
            onKudosClicked()
            // Cleared so later onStart calls, such as returning from another screen, don't reopen
            // the recipient picker.
            openKudosOnStart = false
        }
        // Unlike the kudos flag, this extra is not cleared, so it takes effect on every onStart
        // and shows the send form for that participant.
        val listParticipant = intent.getParcelableExtra<CommunityMember>("list_participant")
        if (listParticipant != null){
            onParticipantChosen(KudosParticipant(
                id= listParticipant.memberId.toLong(),
                firstname = listParticipant.firstName,
                lastname = listParticipant.lastName,
                image = listParticipant.imageUrl))
        }
        // Read after the start actions above, which don't depend on it.
        fromChallenge = intent.getBooleanExtra("isFromChallenge", false)
    }

    override fun onBackPressed2() {
        if (fromChallenge) {
            closeScreen()
            return
        }
        onKudosClicked()
        supportFragmentManager.popBackStack()
    }

    override fun attachBaseContext(context: Context) {
        // Wraps the context with Sydalio so that its localised strings are used.
        super.attachBaseContext(Sydalio.wrap(context))
    }


}
