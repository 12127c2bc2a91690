package com.zenrania.changers.view.manualentry

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.commonclient.format.NumberFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manual entry on Home: a flight between two airports picked in the airport search. */
@RunWith(RobolectricTestRunner::class)
class ManualEntryFragmentTest {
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
        val started = shadowOf(home).nextStartedActivityForResult
        val search = Robolectric.buildActivity(AirportSearchActivity::class.java, started.intent).setup().visible().get()
        val list = search.findViewById<RecyclerView>(R.id.activity_placeSearch_recyclerView)
        idleUntil { list.adapter != null }
        search.findViewById<EditText>(R.id.activity_placeSearch_autocomplete).setText(query)
        idleUntil { list.childCount == 1 }
        val picked = list.getChildAt(0).findViewById<TextView>(R.id.item_airportSearch_line1).text.toString()
        list.getChildAt(0).performClick()
        assertTrue(search.isFinishing)
        shadowOf(home).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        return picked
    }

    @Test
    fun aFlightBetweenTwoSearchedAirportsIsSavedWithTheCo2TheAppShows() {
        val home = CommunityBackend.openHome()
        home.findViewById<View>(R.id.view_manualentry_expandButton).performClick()
        val pager = home.findViewById<ViewPager>(R.id.view_manualentry_viewPager)
        idleUntil { pager.childCount > 0 }
        val plane = pager.getChildAt(0)
        assertEquals("Zurich Airport (ZRH)", pickAirport(home, plane, R.id.manualEntry_from, "zur"))
        assertEquals("London Heathrow Airport (LHR)", pickAirport(home, plane, R.id.manualEntry_to, "heathrow"))
        assertEquals("Zurich Airport", plane.findViewById<TextView>(R.id.manualEntry_from).text.toString())
        assertEquals("London Heathrow Airport", plane.findViewById<TextView>(R.id.manualEntry_to).text.toString())

        plane.findViewById<View>(R.id.manualEntry_addButton).performClick()
        var message: TextView? = null
        idleUntil {
            message = home.supportFragmentManager.findFragmentByTag("CONFIRMATION_PROMPT")?.view
                ?.findViewById(R.id.prompt_manualEntrySaved_messageLine1)
            !message?.text.isNullOrEmpty()
        }
        val saved = backend.activitiesOf("mia@examplecorp.example").first { it.get("transaction_type_id").asInt == 5 }
        assertEquals(790, saved.get("quantity").asInt / 1000)
        val co2 = NumberFormatter.formatDouble(saved.get("co2_emissions").asDouble)
        assertTrue("${message!!.text} names $co2 kg", message!!.text.contains(co2))
    }
}
