/*
 * Tests that likes and comments other members make on Mia's post reach her as notifications. In
 * CommunityActivity they are reached through the toolbar's notifications entry, and on
 * HomeActivity they show as a badge count and an overlay. Each test acts as Tom through
 * backend.asMember before Mia logs in, so the notification already exists on the server when her
 * screens first load. stats() reads the notification stats repository, whose unread and unseen
 * counts the first test checks after a notification is opened.
 */
package com.zenrania.changers.view.community

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.shared.RepositoryProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A post's author hears of the likes and comments it gets: the notifications in Community and on Home. */
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class CommunityNotificationsTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
    }

    @After
    fun stop() = backend.stop()

    private fun stats() = RepositoryProvider.instance.provideNotificationStatsRepository().read()

    @Test
    fun aCommentReachesTheAuthorWhoOpensThePostFromTheNotification() {
        // Tom comments through the same community API the app uses; post 602 is Mia's lunch-walk
        // post, as the details screen at the end shows.
        backend.asMember("tom@examplecorp.example") { createComment(it, 602, ICommunityApi.EditCommentData("I'll bring the map.")) }
        backend.logIn("mia@examplecorp.example")
        val screen = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
        val timeline = screen.supportFragmentManager.findFragmentById(R.id.top_level_content)!!.requireView()
        val menu = timeline.findViewById<Toolbar>(R.id.toolbar).menu
        // The notifications item exists only once the toolbar menu is built, so the test waits for
        // it; the click goes to its action view, not to the menu item.
        idleUntil { menu.findItem(R.id.action_notifications) != null }
        menu.findItem(R.id.action_notifications).actionView!!.performClick()

        idleUntil { screen.supportFragmentManager.findFragmentById(R.id.top_level_content) is CommunityNotificationsFragment }
        val list = screen.supportFragmentManager.findFragmentById(R.id.top_level_content)!!.requireView()
            .findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Tom Weber commented on your post"), list.texts(R.id.item_notificationlist_title))
        assertEquals(listOf("I'll bring the map."), list.texts(R.id.item_notificationlist_body))
        // After the click, unread drops to 0 and unseen is 0. PostDetailsActivity is built here
        // from the intent the timeline started.
        list.getChildAt(0).performClick()

        idleUntil { stats().unread == 0 }
        assertEquals(0, stats().unseen)
        val details = Robolectric.buildActivity(PostDetailsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val post = details.findViewById<TextView>(R.id.fragment_postdetails_postLayout)
        idleUntil { post.text.isNotEmpty() }
        assertEquals("Who joins the walk at lunch?", post.text.toString())
    }

    @Test
    fun homeCountsTheUnreadNotificationsAndShowsThemOverItself() {
        backend.asMember("tom@examplecorp.example") { like(it, "post", 602) }
        backend.logIn("mia@examplecorp.example")
        val home = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app, false)).setup().get()
        // generateSequence climbs parent by parent from the title view, and the first Toolbar it
        // meets is the one carrying the notifications menu.
        val toolbar = generateSequence(home.findViewById<View>(R.id.toolbar_title)) { it.parent as? View }.filterIsInstance<Toolbar>().first()
        // The badge's count view turns VISIBLE once there is something unread; its text is "1" for
        // Tom's single like.
        idleUntil { toolbar.menu.findItem(R.id.action_notifications)?.actionView?.findViewById<View>(R.id.notif_count)?.visibility == View.VISIBLE }
        val badge = toolbar.menu.findItem(R.id.action_notifications).actionView!!
        assertEquals("1", badge.findViewById<TextView>(R.id.notif_count).text.toString())

        badge.performClick()
        // A lambda, so each call looks the fragment up again; it returns null once the overlay has
        // been closed.
        val overlay = { home.supportFragmentManager.findFragmentByTag("CommunityNotificationsFragment") }
        idleUntil { overlay()?.view?.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)?.childCount == 1 }
        val list = overlay()!!.requireView().findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        assertEquals(listOf("Tom Weber liked your post"), list.texts(R.id.item_notificationlist_title))
        // While the overlay shows, Home's bottom navigation is GONE; after the close button it is
        // VISIBLE again.
        assertEquals(View.GONE, home.findViewById<View>(R.id.bottomNavView).visibility)

        overlay()!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        idleUntil { overlay() == null }
        assertNull(overlay())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bottomNavView).visibility)
    }
}
