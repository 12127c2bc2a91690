/*
 * Drives the manual-entry panel on Home against a CommunityBackend that logs a seeded user in
 * before each test and is stopped after it. Each test expands the panel and picks a transport tab.
 * It fills the from and to fields by launching the search or picker activity each field starts,
 * completing it and handing its result back to Home. It then presses add. The saved activity is
 * read back from the backend by its transaction type id and compared with what the app showed: the
 * CO2 in the confirmation prompt, the distance on the form, or the growth of the recoin balance.
 */
package com.zenrania.changers.view.manualentry

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.commonclient.format.NumberFormatter
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manual entry on Home: a flight between two airports picked in the airport search, a car journey between two places picked in the place picker. */
@RunWith(RobolectricTestRunner::class)
class ManualEntryFragmentTest {
    /**
     * A new backend is created for each test, so each test sees only its own saved activities.
     */
    private lateinit var backend: CommunityBackend

    @Before
    fun logIn() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** Taps the plane page's [field], searches [query] in the airport search it opens and hands Home the airport picked. */
    private fun pickAirport(home: HomeActivity, plane: View, field: Int, query: String): String {
        plane.findViewById<View>(field).performClick()
        // Robolectric records the start-for-result request instead of launching it. The search is
        // built from the recorded intent here, and its result is delivered back by hand further
        // down.
        val started = shadowOf(home).nextStartedActivityForResult
        val search = Robolectric.buildActivity(AirportSearchActivity::class.java, started.intent).setup().visible().get()
        val list = search.findViewById<RecyclerView>(R.id.activity_placeSearch_recyclerView)
        idleUntil { list.adapter != null }
        search.findViewById<EditText>(R.id.activity_placeSearch_autocomplete).setText(query)
        // The query must match exactly one airport, so the single row is the pick. Two matches
        // would keep this wait from ending.
        idleUntil { list.childCount == 1 }
        // The row's first line, for example "Zurich Airport (ZRH)", is returned for the caller to
        // check. The form field later shows the same name without the bracketed code.
        val picked = list.getChildAt(0).findViewById<TextView>(R.id.item_airportSearch_line1).text.toString()
        list.getChildAt(0).performClick()
        assertTrue(search.isFinishing)
        // Passes the finished search's result code and data to Home as if the system had returned
        // them; this is how the form field gets filled.
        shadowOf(home).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        return picked
    }

    /** Taps the [page]'s [field], types [query] in the place picker it opens, picks the one place found and hands Home the result. */
    /** Home's manual entry opened on the tab of this transport, its form going from München Hauptbahnhof to Stuttgart. */
    private fun munichToStuttgart(home: HomeActivity, tab: Int, form: ManualEntryFragment.TransportPagerAdapter.() -> View): View {
        home.findViewById<View>(R.id.view_manualentry_expandButton).performClick()
        val pager = home.findViewById<ViewPager>(R.id.view_manualentry_viewPager)
        idleUntil { pager.childCount > 0 }
        // Selecting the tab moves the pager asynchronously, so the test waits for the current item
        // to match before asking for that page.
        home.findViewById<TabLayout>(R.id.view_manualentry_tabLayout).getTabAt(tab)!!.select()
        idleUntil { pager.currentItem == tab }
        // form runs on the adapter, so the caller chooses which page view to fill, such as the car
        // or the public-transport form.
        val page = (pager.adapter as ManualEntryFragment.TransportPagerAdapter).form()
        pickPlace(home, page, R.id.manualEntry_from, "münchen haupt")
        pickPlace(home, page, R.id.manualEntry_to, "stuttgart")
        return page
    }

    private fun pickPlace(home: HomeActivity, page: View, field: Int, query: String) {
        page.findViewById<View>(field).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        // Place fields must open the places autocomplete activity, not the airport search.
        assertEquals(AutocompleteActivity::class.java.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(AutocompleteActivity::class.java, started.intent).setup().visible().get()
        val list = picker.findViewById<ListView>(android.R.id.list)
        picker.findViewById<EditText>(android.R.id.input).setText(query)
        // As with airports, the query must find exactly one place, which item 0 then selects.
        idleUntil { list.childCount == 1 }
        shadowOf(list).performItemClick(0)
        assertTrue(picker.isFinishing)
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aFlightBetweenTwoSearchedAirportsIsSavedWithTheCo2TheAppShows() {
        val home = CommunityBackend.openHome()
        home.findViewById<View>(R.id.view_manualentry_expandButton).performClick()
        val pager = home.findViewById<ViewPager>(R.id.view_manualentry_viewPager)
        idleUntil { pager.childCount > 0 }
        // No tab is selected here, so the pager's first child is used as the plane form.
        val plane = pager.getChildAt(0)
        assertEquals("Zurich Airport (ZRH)", pickAirport(home, plane, R.id.manualEntry_from, "zur"))
        assertEquals("London Heathrow Airport (LHR)", pickAirport(home, plane, R.id.manualEntry_to, "heathrow"))
        assertEquals("Zurich Airport", plane.findViewById<TextView>(R.id.manualEntry_from).text.toString())
        assertEquals("London Heathrow Airport", plane.findViewById<TextView>(R.id.manualEntry_to).text.toString())

        plane.findViewById<View>(R.id.manualEntry_addButton).performClick()
        var message: TextView? = null
        // The prompt's message is filled only after the save answers. The wait holds until its
        // first line has text and keeps that view for the check below.
        idleUntil {
            message = home.supportFragmentManager.findFragmentByTag("CONFIRMATION_PROMPT")?.view
                ?.findViewById(R.id.prompt_manualEntrySaved_messageLine1)
            !message?.text.isNullOrEmpty()
        }
        // The activity is found by its transaction type id rather than by position, so other
        // activities the user already has do not matter.
        val saved = backend.activitiesOf("mia@examplecorp.example").first { it.get("transaction_type_id").asInt == 5 }
        // Integer division by 1000 drops the remainder, so any quantity from 790000 to 790999
        // passes.
        assertEquals(790, saved.get("quantity").asInt / 1000)
        // The expected CO2 is formatted with the app's own NumberFormatter, so it uses the same
        // format as the prompt's text.
        val co2 = NumberFormatter.formatDouble(saved.get("co2_emissions").asDouble)
        assertTrue("${message!!.text} names $co2 kg", message!!.text.contains(co2))
    }

    @Test
    fun aCarJourneyBetweenTwoPickedPlacesIsSavedWithTheDistanceTheAppShows() {
        val home = CommunityBackend.openHome()
        val car = munichToStuttgart(home, 1) { getCarView() }
        assertEquals("München Hauptbahnhof", car.findViewById<TextView>(R.id.manualEntry_from).text.toString())
        assertEquals("Stuttgart Hauptbahnhof", car.findViewById<TextView>(R.id.manualEntry_to).text.toString())
        val shown = car.findViewById<TextView>(R.id.manualEntry_distance).text.toString()

        car.findViewById<View>(R.id.manualEntry_addButton).performClick()
        idleUntil { home.supportFragmentManager.findFragmentByTag("CONFIRMATION_PROMPT") != null }
        val saved = backend.activitiesOf("mia@examplecorp.example").first { it.get("transaction_type_id").asInt == 6 }
        // The same integer division gives 189 for quantities from 189000 to 189999. The form's
        // distance must contain quantity divided by 1000.0, formatted as formatWhole renders it.
        assertEquals(189, saved.get("quantity").asInt / 1000)
        assertTrue("$shown is the booked distance", shown.contains(NumberFormatter.formatWhole(saved.get("quantity").asInt / 1000.0)))
    }

    /** A public transport journey earns recoins: Mia's balance (40 in the seed) grows by what the booked journey earned. */
    @Test
    fun aPublicTransportJourneyAddsTheRecoinsItEarnsToTheBalance() {
        val home = CommunityBackend.openHome()
        val train = munichToStuttgart(home, 2) { getPublicView() }

        train.findViewById<View>(R.id.manualEntry_addButton).performClick()
        idleUntil { home.supportFragmentManager.findFragmentByTag("CONFIRMATION_PROMPT") != null }
        // The earned amount must be positive, and the profile's balance must equal the seeded
        // amount plus it, within 0.001 to allow for floating-point sums.
        val earned = backend.activitiesOf("mia@examplecorp.example").first { it.get("transaction_type_id").asInt == 3 }.get("recoins_earned").asDouble
        assertTrue("$earned recoins earned", earned > 0)
        assertEquals(40.0 + earned, backend.profileOf("mia@examplecorp.example").user.recoins!!, 0.001)
    }
}
