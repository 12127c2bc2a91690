package com.zenrania.changers.service.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.RemoteMessage
import com.zenrania.changers.allianz.R
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.community.CommunityActivity
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityFragment
import com.zenrania.changers.view.community.PostDetailsActivity
import com.zenrania.changers.view.kudos.KudosSelectRecipientsFragment
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.marketplace.MarketplaceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Push messages (FCM hands them to PushNotificationService): each category's message shows a notification
 * whose tap opens that category's screen, against the backend stand-in with a member logged in.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: CommunityBackend

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** Hands the service a data message of this category and returns the notification it showed. */
    private fun receive(category: String, data: String? = null): Notification {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val before = manager.allNotifications
        val message = RemoteMessage.Builder("sender@fcm.example").addData("category", category)
            .addData("title", "Title $category").addData("body", "Body of $category")
            .apply { data?.let { addData("data", it) } }.build()
        Robolectric.buildService(PushNotificationService::class.java).create().get().onMessageReceived(message)
        return (manager.allNotifications - before.toSet()).single()
    }

    /** Taps the notification: opens the screen its intent names (the last of its task stack). */
    private fun tap(notification: Notification): Activity {
        val intent: Intent = shadowOf(notification.contentIntent).savedIntents.last()
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The screen stays open (the splash, by contrast, routes on). */
    private fun Activity.shown() = also { assertFalse(isFinishing) }

    private fun Activity.content() = (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.top_level_content)

    @Test
    fun eachCategorysNotificationOpensItsScreen() {
        val admin = receive("admin")
        assertEquals("Title admin", admin.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body of admin", admin.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(CommunityFragment::class.java, tap(admin).shown().content()!!.javaClass)
        assertEquals(KudosSelectRecipientsFragment::class.java, tap(receive("recognition")).shown().content()!!.javaClass)
        assertEquals(ChallengeResultsActivity::class.java, tap(receive("challenge")).shown().javaClass)
        assertEquals(MarketplaceActivity::class.java, tap(receive("marketplace")).shown().javaClass)
        assertEquals(HomeActivity::class.java, tap(receive("tree")).shown().javaClass)
        // A community message names the post (and comment) it is about; without a post, the timeline opens.
        val post = tap(receive("community", """{"post_id": 602, "comment_id": 701}""")).shown()
        assertEquals(602L, (post as PostDetailsActivity).intent.getLongExtra("POST_ID", 0))
        assertEquals(CommunityFragment::class.java, tap(receive("community")).shown().content()!!.javaClass)
        // The rest open the app from its splash route.
        for (category in listOf("donation", "user_referral", "activity", "")) {
            assertEquals(SplashActivityAuto::class.java, tap(receive(category)).javaClass)
        }
    }
}
