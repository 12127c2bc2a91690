/*
 * Opens ActivitiesActivity against a local BackendServer and reads its list's rendered rows as
 * normalised text. logIn starts the server, creates and logs in a user through the real web
 * client, and stores the token. It then sets the user's created_at on the server and saves the
 * profile it reads into Couchbase, so the screen opens with a signed-in profile. open builds the
 * screen for a set of transaction types. rows waits for the first page before reading it, and
 * filter works the filter sheet through its header box and labels. stop empties the profile, the
 * token and both Couchbase stores and clears the server property.
 */
package com.zenrania.changers.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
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
import android.widget.CheckBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil

/** The activity history (ActivitiesActivity) against the backend stand-in's activity list. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesActivityTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = BackendServer.start(0)
        System.setProperty("changers.server", server.url())
        val api = WebClientBuilder(ServerConfig.url("https://api.service.example/api/")).createRetrofit(app)
            .create(IUserApi::class.java)
        api.createUser(IUserApi.CreateUserRequestData("Ann", "Lee", "ann@examplecorp.example", "Secret123", "", null, false, "")).execute()
        val token = api.logUserIn(IUserApi.LogUserInRequestData("ann@examplecorp.example", "Secret123", null))
            .execute().body()!!.data!!.token!!
        AuthTokenCache.write(token)
        // Changed on the server's copy before readProfile, so the profile saved on the next line
        // carries this creation date.
        server.state().users.values.first { it["email"].asString == "ann@examplecorp.example" }.addProperty("created_at", "2025-06-01T09:00:00Z")
        // The profile read from the server is saved locally, so the screen finds one in Couchbase
        // when it opens.
        ProfileDocumentMapper(App.couchbase).save(api.readProfile(BearerAuthHeaders.bearerHeader(token)).execute().body()!!.data!!)
    }

    @After
    fun stop() {
        ProfileDocumentMapper(App.couchbase).clear()
        AuthTokenCache.write("")
        // Emptied so that times and sequences recorded in one test do not carry into the next.
        SharedTimeStore.database.clearAll()
        SequenceStoreImpl.database.clearAll()
        System.clearProperty("changers.server")
        server.stop()
    }

    /**
     * Walks the views depth-first in child order and gives one string per TextView. Characters
     * other than letters, digits and dots become spaces, runs of spaces collapse and the ends are
     * trimmed, so "Mon, 2" comes out as "Mon 2". Views that are neither a TextView nor a group
     * give nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().map { if (it.isLetterOrDigit() || it == '.') it else ' ' }.joinToString("").trim().replace(Regex(" +"), " "))
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun open(vararg types: TransactionType): ActivitiesActivity {
        // Only the list of types changes between calls; the other arguments are always the empty
        // list and four false flags.
        val intent = ActivitiesActivity.createIntent(app, types.toList(), emptyList(), false, false, false, false)
        // setup runs the lifecycle through resume and makes the activity visible, so the
        // fragment's views exist when rows looks them up.
        return Robolectric.buildActivity(ActivitiesActivity::class.java, intent).setup().get()
    }

    /** The list's texts once its first page is in. */
    private fun ActivitiesActivity.rows(): List<String> {
        // Elvis binds tighter than >, so a missing adapter counts as 0 items. The wait also lasts
        // until no item animation is running, so the rows read next show settled content.
        idleUntil { list().adapter?.itemCount ?: 0 > 0 && !list().isAnimating }
        // Drops TextViews that show no text.
        return texts(list()).filter { it.isNotBlank() }
    }

    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    private fun ActivitiesActivity.list() =
        supportFragmentManager.fragments.first { it is ActivitiesFragment }.requireView()
            .findViewById<RecyclerView>(R.id.fragment_activities_recyclerView)

    /** Opens the filter sheet (once the profile is read), clears every box, clicks the labelled ones and applies. */
    private fun ActivitiesActivity.filter(vararg labels: String) {
        // While the sheet is absent, each check clicks the filter menu item again, since the item
        // may not act before the profile is read. The wait ends once the sheet fragment is
        // attached.
        idleUntil { supportFragmentManager.fragments.any { it is ActivitiesFilterDialog }.also { if (!it) shadowOf(this).clickMenuItem(R.id.action_filter) } }
        val sheet = supportFragmentManager.fragments.first { it is ActivitiesFilterDialog }.requireView()
        val selectAll = sheet.findViewById<CheckBox>(R.id.dialog_filter_headercheckbox)
        // Whatever state the header box starts in, it ends unchecked: an unchecked box is first
        // checked, and the next click unchecks it, which clears every box.
        if (!selectAll.isChecked) selectAll.performClick()
        selectAll.performClick()
        // findViewsWithText matches any view whose text contains the label, ignoring case; single
        // throws unless exactly one view matches.
        labels.forEach { label -> ArrayList<View>().also { sheet.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }.single().performClick() }
        shadowOf(this).clickMenuItem(R.id.action_done)
        // Waits until the sheet is gone, so the next rows call sees the list with the filter
        // applied.
        idleUntil { supportFragmentManager.fragments.none { it is ActivitiesFilterDialog } }
    }

    @Test
    fun showsTheChosenTypesActivitiesAndTheFilterSwitchesThem() {
        val screen = open(TransactionType.ACTIVITY_CYCLING)
        assertEquals(listOf("March", "4.8 km", "4.8 km", "0.80 kg", "Mon 2", "November", "5.2 km", "5.2 km", "0.90 kg", "Thu 20"), screen.rows())

        // Only the box with this label is checked when the filter is applied, so the list switches
        // from cycling to that type.
        screen.filter("Track screen walking")

        assertEquals(listOf("March", "1.5 km", "1.5 km", "0.25 kg", "Tue 3"), screen.rows())
    }

    @Test
    fun withoutTheServerTheListComesFromWhatWasReadBefore() {
        val seen = open(TransactionType.ACTIVITY_CYCLING).rows()
        // With the server stopped, the second screen can only be filled from what the first one
        // stored locally.
        server.stop()

        // Equal rows show the list came from the stored data unchanged.
        assertEquals(seen, open(TransactionType.ACTIVITY_CYCLING).rows())
    }
}
