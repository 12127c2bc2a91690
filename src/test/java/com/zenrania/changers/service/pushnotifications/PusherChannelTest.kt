package com.zenrania.changers.service.pushnotifications

import com.pusher.client.Pusher
import com.pusher.client.channel.ChannelState
import com.pusher.client.channel.impl.ChannelImpl
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.websocket.WebSocketConnection
import com.zenrania.changers.app.App
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Channel events: once Home has the profile, the user listens on their private channel, whose subscription the
 * app's server (the backend stand-in) signs; an event Pusher's server sends there refreshes the repository it names.
 * Pusher's server is outside: its frames are handed to the client's socket listener.
 */
@RunWith(RobolectricTestRunner::class)
class PusherChannelTest {
    private lateinit var backend: CommunityBackend
    private val channelName = "private-user.501"

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
        newProcess()
    }

    @After
    fun stop() {
        PusherChannelManager.disconnect()
        backend.stop()
    }

    /** The channel client is made once per process, against the server and token of that moment: as in a new process, it is made again. */
    private fun newProcess() {
        val lazy = PusherChannelManager::class.java.getDeclaredField("pusherClient\$delegate").apply { isAccessible = true }.get(null)
        val initializer = Class.forName(PusherChannelManager::class.java.name + "\$pusherClient\$2").getField("INSTANCE").get(null)
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, initializer)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
    }

    private fun pusher() = PusherChannelManager::class.java.getDeclaredMethod("getPusherClient").apply { isAccessible = true }
        .invoke(PusherChannelManager) as Pusher

    /** Mia's coins in the stored profile (none while the profile read replaces it: it clears the store, then saves). */
    private fun recoins() = ProfileDocumentMapper(App.couchbase).findAll().singleOrNull()?.user?.recoins

    private fun ChannelImpl.state() = ChannelImpl::class.java.getDeclaredField("state").apply { isAccessible = true }.get(this) as ChannelState

    @Test
    fun anEventOnTheUsersChannelRefreshesItsRepository() {
        Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(RuntimeEnvironment.getApplication(), false)).setup()
        val pusher = pusher()
        idleUntil { pusher.getPrivateChannel(channelName) != null }
        val connection = pusher.connection as WebSocketConnection
        // Nothing answers the websocket here: once the client's own attempt failed, Pusher's server "connects" it.
        idleUntil { connection.state == ConnectionState.RECONNECTING || connection.state == ConnectionState.DISCONNECTED }
        connection.onMessage("""{"event":"pusher:connection_established","data":"{\"socket_id\":\"1234.5678\",\"activity_timeout\":120}"}""")
        val channel = pusher.getPrivateChannel(channelName) as ChannelImpl
        idleUntil { channel.state() != ChannelState.INITIAL }
        assertEquals(ChannelState.SUBSCRIBE_SENT, channel.state())

        connection.onMessage("""{"event":"pusher_internal:subscription_succeeded","channel":"$channelName","data":"{}"}""")

        // The app's server credits Mia's coins and tells her channel: the app reloads her profile.
        synchronized(backend.state()) { backend.state().users.getValue(501L).addProperty("recoins", 55.0) }
        connection.onMessage("""{"event":"UserRecoinsUpdated","channel":"$channelName","data":"{\"recoins\":55}"}""")
        idleUntil { recoins() == 55.0 }
        assertEquals(55.0, recoins())
    }
}
