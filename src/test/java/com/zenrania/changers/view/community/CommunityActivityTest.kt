/*
 * Drives CommunityActivity under Robolectric against the BackendServer that CommunityBackend
 * starts. The tests cover the timeline's order and counts, the send-kudos flow from the toolbar
 * through recipient, theme and coins, the kudos form's coin and wallet checks, and editing and
 * deleting one's own post. Each test gets a fresh backend in start() and stops it in stop().
 * open() logs the member in before the activity is built, so the token and profile it stores are
 * there when the activity starts. Every wait goes through idleUntil, which advances the main
 * looper while the web calls proceed, and each assertion repeats the condition just waited for.
 */
package com.zenrania.changers.view.community

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import com.zenrania.changers.view.kudos.KudosSelectRecipientsFragment
import com.zenrania.changers.view.kudos.KudosThemeFragment
import com.zenrania.changers.view.kudos.SendKudosFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.SelectOptionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Community tab (CommunityActivity: the timeline and the send-kudos flow) against the backend stand-in. */
// A tall phone screen, so the send-kudos form and the theme picker fit on it.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class CommunityActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    private fun open(email: String): CommunityActivity {
        backend.logIn(email)
        return Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
    }

    /**
     * This is the fragment now in the top-level container; the kudos tests check its type to know
     * which step of the flow is showing.
     */
    private fun CommunityActivity.content() = supportFragmentManager.findFragmentById(R.id.top_level_content)

    @Test
    fun timelineShowsThePostsOfTheUsersOrganisationNewestFirst() {
        val screen = open("mia@examplecorp.example")
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        // The test waits for two rows because Mia's organisation has these two posts in the seed,
        // and they are listed newest first.
        idleUntil { list.childCount >= 2 }
        assertEquals(listOf("Who joins the walk at lunch?", "Cycled to the office in the rain today."),
            list.texts(R.id.item_postlist_postText))
        assertEquals(listOf("Mia Berg", "Tom Weber"), list.texts(R.id.item_postlist_username))
        assertEquals(listOf("0 Likes", "1 Likes"), list.texts(R.id.item_postlist_likes))
        assertEquals(listOf("1 Comment", "0 Comment"), list.texts(R.id.item_postlist_comments))
    }

    @Test
    fun kudosGoFromTheToolbarThroughRecipientAndThemeToTheRecipient() {
        val screen = open("mia@examplecorp.example")
        val kudos = screen.findViewById<View>(R.id.toolbar_kudos)
        // The toolbar's kudos entry is waited for until it turns VISIBLE before it is clicked. The
        // hidden-entry test shows it stays GONE for an organisation without a recognition
        // programme.
        idleUntil { kudos.visibility == View.VISIBLE }
        kudos.performClick()
        idleUntil { screen.content() is KudosSelectRecipientsFragment }
        val people = screen.findViewById<RecyclerView>(R.id.kudos_selectrecipients_peopleRecyclerView)
        idleUntil { people.childCount > 0 }
        // The seeded organisation offers Mia exactly one recipient.
        assertEquals(listOf("Tom Weber"), people.texts(R.id.name))
        people.getChildAt(0).performClick()
        // The recipient row must be selected before Next. The next step counts as ready only once
        // SendKudosFragment shows and its progress view is GONE.
        shadowOf(screen).clickMenuItem(R.id.kudos_next)
        idleUntil { screen.content() is SendKudosFragment && screen.findViewById<View>(R.id.sendkudos_progress).visibility == View.GONE }

        screen.findViewById<View>(R.id.sendkudos_themeInput).performClick()
        idleUntil { screen.content() is KudosThemeFragment }
        val themes = screen.findViewById<RecyclerView>(R.id.kudos_picktheme_recyclerView)
        // Two themes are seeded, and picking the second one gives the preview message "Well done".
        idleUntil { themes.childCount == 2 }
        themes.getChildAt(1).performClick()
        // Work another view of the window has pending still runs once the preview shows the theme.
        var othersRan = false
        screen.findViewById<View>(R.id.toolbar).postDelayed({ othersRan = true }, 5_000)
        shadowOf(screen).clickMenuItem(R.id.kudos_ok)
        val preview = { screen.findViewById<TextView>(R.id.kudos_picktheme_message)?.text?.toString() }
        // The preview is looked up in the whole window, so the test waits for both the form's
        // return and the text.
        idleUntil { screen.content() is SendKudosFragment && preview() == "Well done" }
        assertEquals("Well done", preview())
        idleUntil { othersRan }
        assertTrue(othersRan)

        // 15 coins fits within Mia's 40 (see the over-balance test), so the send goes through and
        // Tom's balance goes from 0 to 15.
        screen.findViewById<EditText>(R.id.sendkudos_coinsInput).setText("15")
        screen.findViewById<EditText>(R.id.sendkudos_messageInput).setText("Thanks for the bike repair!")
        shadowOf(screen).clickMenuItem(R.id.kudos_send)
        idleUntil { screen.content() is CommunityFragment }
        assertTrue(screen.content() is CommunityFragment)
        assertEquals(15.0, backend.profileOf("tom@examplecorp.example").user.recoins!!, 0.0)
        // Tom is told.
        backend.logIn("tom@examplecorp.example")
        assertEquals(1, RepositoryProvider.instance.provideNotificationStatsRepository().read().unread)
    }

    @Test
    fun kudosEntryIsHiddenWhenTheOrganisationHasNoRecognitionProgramme() {
        val screen = open("lea@example.net")
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        val kudos = screen.findViewById<View>(R.id.toolbar_kudos)
        idleUntil { list.childCount >= 1 && kudos.visibility == View.GONE }
        assertEquals(listOf("Bus pass bought for the new year."), list.texts(R.id.item_postlist_postText))
        assertEquals(View.GONE, kudos.visibility)
    }

    /** Mia's send-kudos form for Tom, opened from a challenge's member list (the entry for that member). */
    private fun openMiasKudosForTom(): CommunityActivity {
        backend.logIn("mia@examplecorp.example")
        val intent = CommunityActivity.createIntent(app).putExtra("list_participant", CommunityMember(502, "Tom", "Weber", null))
        val screen = Robolectric.buildActivity(CommunityActivity::class.java, intent).setup().get()
        idleUntil { screen.content() is SendKudosFragment && screen.findViewById<View>(R.id.sendkudos_progress).visibility == View.GONE }
        return screen
    }

    @Test
    fun kudosWithMoreCoinsThanTheSenderHasAreNotSent() {
        val screen = openMiasKudosForTom()
        // 41 is one coin more than Mia's balance of 40.
        screen.findViewById<EditText>(R.id.sendkudos_coinsInput).setText("41")
        screen.findViewById<EditText>(R.id.sendkudos_messageInput).setText("Thanks!")
        shadowOf(screen).clickMenuItem(R.id.kudos_send)
        // idleUntil { false } runs the looper for the full 15 s, so anything the send started has
        // time to finish before the toast count and both balances are checked.
        idleUntil { false }
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(screen.content() is SendKudosFragment)
        // Neither balance moved: Tom still has 0 and Mia still has 40.
        assertEquals(0.0, backend.profileOf("tom@examplecorp.example").user.recoins!!, 0.0)
        assertEquals(40.0, backend.profileOf("mia@examplecorp.example").user.recoins!!, 0.0)
    }

    @Test
    fun theSenderWithOnlyACompanyWalletPicksThePrivateOne() {
        val screen = openMiasKudosForTom()
        val form = screen.content()!!
        val walletLink = screen.findViewById<TextView>(R.id.sendkudos_walletLink)
        // The link opens a SelectOptionFragment dialog tagged "wallet_picker" in the form's child
        // fragment manager; the test waits until it is resumed before touching its list.
        walletLink.performClick()
        idleUntil { form.childFragmentManager.findFragmentByTag("wallet_picker")?.isResumed == true }
        val picker = form.childFragmentManager.findFragmentByTag("wallet_picker") as SelectOptionFragment
        // The picker is an AlertDialog list, and performItemClick(0) on the shadow list view
        // chooses its first option, the private wallet; the link then shows that wallet's label.
        shadowOf((picker.requireDialog() as AlertDialog).listView).performItemClick(0)
        val privateWallet = app.getString(R.string.kudos_privateWallet)
        idleUntil { walletLink.text.toString() == privateWallet }
        assertEquals(privateWallet, walletLink.text.toString())
    }

    /** Mia's timeline with the edit/delete menu of her post (the first) open. */
    private fun openMenuOfOwnPost(): CommunityActivity {
        val screen = open("mia@examplecorp.example")
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        // The first row is Mia's own post; its "more" button is waited for until it is VISIBLE
        // before it is clicked.
        idleUntil { list.childCount >= 2 && list.getChildAt(0).findViewById<View>(R.id.item_postlist_more).visibility == View.VISIBLE }
        list.getChildAt(0).findViewById<View>(R.id.item_postlist_more).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("EditDeleteDialogFragment")?.view != null }
        return screen
    }

    /**
     * Finds an entry in the open EditDeleteDialogFragment's view; the !! fails the test if the
     * menu is not showing.
     */
    private fun CommunityActivity.menuEntry(id: Int) = supportFragmentManager.findFragmentByTag("EditDeleteDialogFragment")!!.requireView().findViewById<View>(id)

    @Test
    fun theAuthorEditsHerPostFromItsMenu() {
        val screen = openMenuOfOwnPost()
        screen.menuEntry(R.id.dialog_editOrDelete_edit).performClick()
        // Robolectric records started activities but does not launch them, so the test builds
        // EditPostActivity itself from the recorded intent.
        val edit = shadowOf(screen).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditPostActivity::class.java, edit.intent).setup().get()
        val text = editor.findViewById<EditText>(R.id.fragment_newpost_edit)
        assertEquals("Who joins the walk at lunch?", text.text.toString())
        text.setText("Who joins the walk at noon?")
        shadowOf(editor).clickMenuItem(R.id.actionPost)
        idleUntil { editor.isFinishing }

        // After the editor finishes, receiveResult hands its result code back to the timeline as
        // the result of the edit request. Only then is the edited text expected at the top.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).resultCode, null)
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        idleUntil { list.texts(R.id.item_postlist_postText).firstOrNull() == "Who joins the walk at noon?" }
        assertEquals(listOf("Who joins the walk at noon?", "Cycled to the office in the rain today."), list.texts(R.id.item_postlist_postText))
    }

    @Test
    fun theAuthorDeletesHerPostFromItsMenuOnceConfirmed() {
        val screen = openMenuOfOwnPost()
        screen.menuEntry(R.id.dialog_editOrDelete_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Cycled to the office in the rain today."), list.texts(R.id.item_postlist_postText))
    }
}
