/*
 * Runs UndefinedListActivity against a local BackendServer that holds two open journeys for the
 * user, of 20.0 km and 6.0 km. Each test registers and logs in Ann and caches her profile. The
 * test then drives the list through RecyclerView rows, snackbar actions, the details screen and
 * the settings screen. After each step it asks the server directly through onServer, which shows
 * when changes are sent: for example, an accepted or discarded journey only leaves the server once
 * the snackbar closes. Results from started activities are handed back to the list through
 * Robolectric's receiveResult.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.couchbase.profile.ProfileDocumentMapper
import com.zenrania.changers.data.web.shared.BearerAuthHeaders
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.view.shared.CategoryResources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The automatically detected journeys still needing a type (UndefinedListActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UndefinedListActivityTest {
    private lateinit var server: BackendServer
    private lateinit var token: String
    private var userId = 0L
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // Port 0 lets the server pick a free port; the property is set before any client is built,
        // and every host URL below passes through ServerConfig.url.
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@examplecorp.example", "Secret123", "", null, false, "")).execute()
        token = api.logUserIn(IUserApi.LogUserInRequestData("ann@examplecorp.example", "Secret123", null))
            .execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        // The profile is saved to the local store, and its user id is kept for the statistics
        // query in the route test.
        val profile = api.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!
        ProfileDocumentMapper(App.couchbase).save(profile)
        userId = profile.user.id
    }

    @After
    fun stop() {
        ProfileDocumentMapper(App.couchbase).clear()
        AuthTokenCache.write("")
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        System.clearProperty("changers.server")
        server.stop()
    }

    /** The "data" the server answers the user for this path of the activity host. */
    private fun onServer(path: String): JsonElement {
        // Requests go straight over HttpURLConnection, outside the app's clients, so they show
        // what the server holds and not what the app cached.
        val url = URL(ServerConfig.url("https://activity.service.example/api/$path"))
        val connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", BearerAuthHeaders.bearerHeader(token))
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject.get("data")
    }

    /** The distances (km) of the journeys the server still holds open for the user. */
    private fun openOnServer(): List<Double> =
        onServer("motion-tag/journeys/list/20/0/").asJsonArray.map { it.asJsonObject.get("distance").asDouble }

    private fun open(): UndefinedListActivity =
        Robolectric.buildActivity(UndefinedListActivity::class.java, UndefinedListActivity.newIntent(app)).setup().get()

    private fun UndefinedListActivity.list() =
        fragment.requireView().findViewById<RecyclerView>(R.id.fragment_undefinedJourneyList_list)

    /** The journey rows, each bound by scrolling to it, once the list shows [count] journeys. */
    private fun UndefinedListActivity.rows(count: Int): List<View> {
        val rows = ArrayList<View>()
        // Each retry rebuilds the list from scratch, so rows from earlier passes never pile up.
        idleUntil {
            rows.clear()
            for (i in 0 until (list().adapter?.itemCount ?: 0)) {
                // Scrolling to each position and idling makes the RecyclerView bind that holder;
                // only rows that have a distance view are kept.
                list().scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idle()
                list().findViewHolderForAdapterPosition(i)?.itemView
                    ?.takeIf { it.findViewById<View?>(R.id.fragment_undefinedjourney_distance) != null }?.let { rows.add(it) }
            }
            // It waits for at least count rows and no running animation; with count 0, it only
            // waits for the animation to end.
            rows.size >= count && !list().isAnimating
        }
        return rows
    }

    /** The journey rows' distance texts (each once: a page can arrive twice). */
    private fun UndefinedListActivity.distances(count: Int): List<String> =
        rows(count).map { it.findViewById<TextView>(R.id.fragment_undefinedjourney_distance).text.toString() }.distinct()

    /** Clicks the view [id] in the journey row of the given distance text. */
    private fun UndefinedListActivity.click(distance: String, id: Int) {
        // Rows are looked up again on each click, since earlier actions rebind or remove them.
        rows(1).first { it.findViewById<TextView>(R.id.fragment_undefinedjourney_distance).text == distance }
            .findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The snackbar is looked up inside the coordinator layout, where the activity attaches it.
     */
    private fun UndefinedListActivity.snackbarAction(): View =
        findViewById<ViewGroup>(R.id.activity_undefinedList_coordinatorLayout).findViewById(R.id.snackbar_action)

    @Test
    fun acceptingAJourneysGuessDefinesItOnceTheSnackbarCloses() {
        val screen = open()
        assertEquals(listOf("20.0", "6.0"), screen.distances(2))

        screen.click("20.0", R.id.undefinedMenu_accept)

        // The row leaves the list at once, but the server keeps both journeys until the snackbar
        // closes, and only then drops the 20.0 km one.
        assertEquals(listOf("6.0"), screen.distances(1))
        assertEquals(listOf(6.0, 20.0), openOnServer().sorted())
        idleUntil { openOnServer().size == 1 }
        assertEquals(listOf(6.0), openOnServer())
    }

    @Test
    fun discardingDeletesTheJourneyAndUndoSendsNothing() {
        val screen = open()
        screen.distances(2)

        screen.click("6.0", R.id.menu_discard)
        // Undo restores the row; after 10 seconds of looper time the server still holds both, so
        // nothing was sent.
        screen.snackbarAction().performClick()
        assertEquals(listOf("20.0", "6.0"), screen.distances(2))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        assertEquals(listOf(6.0, 20.0), openOnServer().sorted())

        // Without undo, the 6.0 km journey is deleted once the snackbar closes, leaving only the
        // 20.0 km one.
        screen.click("6.0", R.id.menu_discard)
        idleUntil { openOnServer().size == 1 }
        assertEquals(listOf(20.0), openOnServer())
    }

    /**
     * The map is the host's renderer (Play services draws it on a device): a GoogleMap whose delegate
     * keeps the lines the app draws, handed to the screen's own onMapReady.
     */
    private fun mapKeeping(lines: MutableList<PolylineOptions>): GoogleMap {
        CameraUpdateFactory.zza(stub()) // as the maps initialiser does on a device
        return GoogleMap(stub { method, args ->
            if (method.name == "addPolyline") stub<Any>(method.returnType).also { lines += args!![0] as PolylineOptions } else null
        })
    }

    /** An interface answered by [answer], else by plain values and stubs again. */
    private inline fun <reified T> stub(noinline answer: (Method, Array<Any?>?) -> Any? = { _, _ -> null }): T = stub(T::class.java, answer)

    /**
     * The answer is tried first; if it returns null, interfaces get another stub, boolean false,
     * int 0, float 0f and anything else null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> stub(type: Class<*>, answer: (Method, Array<Any?>?) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method, args) ?: when {
                method.returnType.isInterface -> stub<Any>(method.returnType)
                method.returnType == java.lang.Boolean.TYPE -> false
                method.returnType == Integer.TYPE -> 0
                method.returnType == java.lang.Float.TYPE -> 0f
                else -> null
            }
        } as T

    @Test
    fun aJourneyOpensOnItsRouteAndIsDefinedAsABikeRide() {
        val screen = open()
        // Tapping a row starts the details screen for a result; its intent is built into a real
        // activity below.
        screen.rows(2).first { it.findViewById<TextView>(R.id.fragment_undefinedjourney_distance).text == "6.0" }.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val details = Robolectric.buildActivity(UndefinedJourneyDetailsActivity::class.java, request).setup().get()

        val lines = mutableListOf<PolylineOptions>()
        details.onMapReady(mapKeeping(lines))
        idleUntil { lines.isNotEmpty() }
        // The 6.0 km journey's route arrives as one polyline with these three points.
        assertEquals(listOf(LatLng(52.52, 13.405), LatLng(52.51, 13.43), LatLng(52.5, 13.46)), lines.single().points)
        val bike = CategoryResources.activityResourcesFor(TransactionType.ACTIVITY_CYCLING)!!.drawResActivity
        // The button is found by the drawable it was created from, matching the cycling icon from
        // CategoryResources.
        details.findViewById<ViewGroup>(R.id.activity_undefinedJourneyDetails_buttonsLayout).children
            .first { shadowOf((it as ImageView).drawable).createdFromResId == bike }.performClick()
        shadowOf(screen).receiveResult(request, shadowOf(details).resultCode, shadowOf(details).resultIntent)

        assertEquals(listOf("20.0"), screen.distances(1))
        idleUntil { openOnServer().size == 1 }
        assertEquals(listOf(20.0), openOnServer())
        val rides = onServer("statistics/users/$userId/transactions?transaction_types=2")
        // The 6.0 km journey must now be a saved transaction of 6000 in the query filtered by type
        // 2.
        assertEquals(true, rides.asJsonArray.any { it.asJsonObject.get("quantity").asInt == 6000 })
    }

    /** Opens the settings from the list's menu, ticks the [boxes] once the saved setting shows, confirms; the list gets the result. */
    private fun UndefinedListActivity.settings(vararg boxes: Int) {
        shadowOf(this).clickMenuItem(R.id.action_settings)
        val request = shadowOf(this).nextStartedActivityForResult.intent
        val settings = Robolectric.buildActivity(UndefinedJourneySettings::class.java, request).setup().get()
        val confirm = settings.findViewById<View>(R.id.undefined_confirmButton)
        // Confirm is only enabled once the saved setting has loaded, so boxes are ticked after it.
        idleUntil { confirm.isEnabled }
        boxes.forEach { settings.findViewById<View>(it).performClick() }
        confirm.performClick()
        shadowOf(this).receiveResult(request, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
    }

    /**
     * Reads the "define" flag from the server's settings, not from the screen.
     */
    private fun autoDefine() = onServer("motion-tag/settings/list").asJsonObject.get("define").asBoolean

    @Test
    fun theAutoDefineSettingIsSavedOnceTheListsJourneysAreAccepted() {
        val screen = open()
        screen.distances(2)

        // Accepting all empties both the list and the server, but the always-accept flag stays
        // false.
        screen.settings(R.id.undefinedSettings_acceptAll_checkBox)
        assertEquals(emptyList<String>(), screen.distances(0))
        idleUntil { openOnServer().isEmpty() }
        assertEquals(emptyList<Double>(), openOnServer())
        assertEquals(false, autoDefine())

        // Ticking always-accept with no journeys open turns the flag on at the server.
        screen.settings(R.id.undefined_alwaysAccept_checkBox)
        idleUntil { autoDefine() }
        assertEquals(true, autoDefine())
    }

    @Test
    fun alwaysAcceptWhileJourneysAreOpenAsksToDefineThemFirst() {
        val screen = open()
        screen.distances(2)

        // With journeys still open, always-accept brings up DefineJourneysDialog and leaves the
        // server flag false.
        screen.settings(R.id.undefined_alwaysAccept_checkBox)
        idleUntil { screen.supportFragmentManager.fragments.any { it is DefineJourneysDialog } }
        assertEquals(true, screen.supportFragmentManager.fragments.any { it is DefineJourneysDialog })
        assertEquals(false, autoDefine())
    }
}
