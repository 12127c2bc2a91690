/*
 * Checks four settings screens opened from the More tab against a ClassBackend that is started
 * once per class, with a freshly logged-in user before each test. Each test changes a setting
 * through the screen's views and waits until the change shows in App, the preferences or the
 * server. It then closes the activity, reopens it and checks what the new instance shows. pick()
 * drives the SelectOptionFragment dialogs that the spinners open, and mobilitySettings() reads the
 * server's car settings that the fuel and car-pooling screens both write.
 */
package com.zenrania.changers.view.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.repository.notification.NotificationPrefsRepository
import com.zenrania.changers.data.repository.settings.DistanceUnitRepository
import com.zenrania.changers.data.repository.settings.MobilitySettingsRepository
import com.zenrania.changers.data.repository.settings.WeightUnitRepository
import com.zenrania.changers.domain.model.carsettings.MobilitySettings
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.data.web.shared.WebClientBuilder
import com.zenrania.changers.preferences.PreferencesService
import com.zenrania.changers.view.morescreen.NotificationPreferencesActivity
import com.zenrania.changers.view.morescreen.UnitSettingsActivity
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.commonclient.format.NumberFormatter
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.ClassBackend

/** The More tab's settings screens (units, notification preferences, fuel type, car-pooling), each kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * A getter, so every use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @JvmStatic @BeforeClass fun start() = ClassBackend.start()
        @JvmStatic @AfterClass fun stop() = ClassBackend.stop()
    }

    @Before
    fun logIn() = MoreScreenActivityTest.logInWithCachedProfile(app)

    @After
    fun forgetUser() = MoreScreenActivityTest.forgetUser()

    private fun <A : Activity> open(type: Class<A>, intent: Intent): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup()

    /**
     * Moves the activity through pause, stop and destroy so that the reopened instance has to load
     * its state again.
     */
    private fun ActivityController<*>.close() {
        pause().stop().destroy()
    }

    /**
     * The first fragment in the activity's manager is taken as the screen's content.
     */
    private fun content(screen: FragmentActivity): Fragment = screen.supportFragmentManager.fragments.first()

    /** Taps the option with this text in the picker the fragment shows under this tag. */
    private fun Fragment.pick(tag: String, option: String) {
        // The picker is shown after the spinner click, so the test waits for its tag before
        // looking it up.
        idleUntil { childFragmentManager.findFragmentByTag(tag) != null }
        val picker = childFragmentManager.findFragmentByTag(tag) as SelectOptionFragment
        // The index comes from the picker's own "options" argument, so it follows the order the
        // dialog lists. A text that is not among the options gives -1.
        val index = picker.requireArguments().getStringArrayList("options")!!.indexOf(option)
        // Clicking the dialog's list item runs the same path as a user tap, and idling lets the
        // choice reach the fragment.
        shadowOf((picker.requireDialog() as AlertDialog).listView).performItemClick(index)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each service is reached through its own host name, mapped through ServerConfig.url.
     */
    private fun api(host: String) = WebClientBuilder(ServerConfig.url("https://$host.service.example/api/")).createRetrofit(app)

    /**
     * Reads the settings with the cached token and keeps the car entry. It throws if the read
     * gives null or if there is no car entry.
     */
    private fun mobilitySettings() = MobilitySettingsRepository(AuthTokenCache, api("activity")).read()!!
        .first { it.activityTypeId == TransactionType.ACTIVITY_CAR.code }

    @Test
    fun milesAndPoundsAreKeptAcrossARestart() {
        val units = open(UnitSettingsActivity::class.java, UnitSettingsActivity.createIntent(app))
        units.get().findViewById<View>(R.id.checkbox_miles).performClick()
        units.get().findViewById<View>(R.id.checkbox_pounds).performClick()
        // The clicks update App's units, and waiting for both ensures they are saved before the
        // activity is closed.
        idleUntil { App.distanceUnit == DistanceUnit.MI && App.weightUnit == WeightUnit.LB }
        units.close()

        val again = open(UnitSettingsActivity::class.java, UnitSettingsActivity.createIntent(app)).get()
        assertTrue(again.findViewById<CheckBox>(R.id.checkbox_miles).isChecked)
        assertFalse(again.findViewById<CheckBox>(R.id.checkbox_km).isChecked)
        assertTrue(again.findViewById<CheckBox>(R.id.checkbox_pounds).isChecked)
        // What App reads at its next start.
        assertEquals(DistanceUnit.MI, DistanceUnitRepository(PreferencesService(app)).load())
        assertEquals(WeightUnit.LB, WeightUnitRepository(PreferencesService(app)).load())
    }

    @Test
    fun aNotificationPreferenceReachesTheServerAndIsShownAfterARestart() {
        val preferences = open(NotificationPreferencesActivity::class.java, NotificationPreferencesActivity.createIntent(app))
        val weekly = { preferences.get().findViewById<CheckBox>(R.id.checkbox_weekly) }
        // The screen first shows the server's default, so the test waits for weekly to be checked
        // before toggling it.
        idleUntil { weekly().isChecked } // the server's default
        preferences.get().findViewById<View>(R.id.weekly_report_layout).performClick()
        val server = NotificationPrefsRepository(AuthTokenCache, api("sst"))
        // The server is polled directly until its weekly push preference is disabled, which proves
        // the tap was sent.
        idleUntil { server.read()!!.preferences.push.first { it.type == "weekly" }.enabled.not() }
        assertFalse(server.read()!!.preferences.push.first { it.type == "weekly" }.enabled)
        preferences.close()

        val again = open(NotificationPreferencesActivity::class.java, NotificationPreferencesActivity.createIntent(app))
        // Monthly being checked marks that the reopened screen has loaded the server's
        // preferences; only then is the weekly checkbox read.
        idleUntil { again.get().findViewById<CheckBox>(R.id.checkbox_monthly).isChecked }
        assertFalse(again.get().findViewById<CheckBox>(R.id.checkbox_weekly).isChecked)
    }

    @Test
    fun theChosenFuelTypeIsSavedAndShownOnReopening() {
        val fuel = open(FuelTypeActivity::class.java, FuelTypeActivity.createIntent(app, false))
        val settings = content(fuel.get())
        val loading = { settings.requireView().findViewById<View>(R.id.fragment_carSettings_loading).visibility }
        // The fuel screen loads the saved settings first; its spinners are used only after the
        // loading indicator is gone.
        idleUntil { loading() == View.GONE }
        settings.requireView().findViewById<View>(R.id.fragment_carSettings_fuelTypeSpinner).performClick()
        settings.pick("fuel_picker", "Electricity (mix)")
        settings.requireView().findViewById<View>(R.id.fragment_carSettings_fuelConsumptionSpinner).performClick()
        // The label is built with NumberFormatter so that it matches the option text the picker
        // shows in the test's locale.
        settings.pick("consumption_picker", NumberFormatter.formatFloat(20f) + " kWh/100km")
        settings.requireView().findViewById<View>(R.id.fragment_carSettings_confirmButton).performClick()
        // Confirming saves the choice and finishes the activity, so isFinishing marks the end of
        // the save.
        idleUntil { fuel.get().isFinishing }
        assertTrue(fuel.get().isFinishing)
        // The server is expected to hold fuel type id 72 for this choice and a consumption of 20.
        assertEquals(72L, mobilitySettings().fuelTypeId)
        assertEquals(20f, mobilitySettings().fuelConsumption)
        fuel.close()

        val again = content(open(FuelTypeActivity::class.java, FuelTypeActivity.createIntent(app, false)).get())
        val fuelType = { again.requireView().findViewById<TextView>(R.id.fragment_carSettings_fuelTypeSpinner).text.toString() }
        idleUntil { fuelType() == "Electricity (mix)" }
        assertEquals("Electricity (mix)", fuelType())
        assertEquals("20.0 kWh/100km", again.requireView().findViewById<TextView>(R.id.fragment_carSettings_fuelConsumptionSpinner).text.toString())
    }

    @Test
    fun carPoolingForTheUsersCarIsSavedAndShownOnReopening() {
        // The user's car, as the fuel type screen saves it.
        MobilitySettingsRepository(AuthTokenCache, api("activity"))
            .write(listOf(MobilitySettings(activityTypeId = TransactionType.ACTIVITY_CAR.code, fuelTypeId = 71, fuelConsumption = 7f)))

        val pooling = open(CarpoolingActivity::class.java, CarpoolingActivity.createIntent(app, false))
        val form = content(pooling.get())
        // The form loads the car's settings before its spinners are used.
        idleUntil { form.requireView().findViewById<View>(R.id.fragment_carpooling_loading).visibility == View.GONE }
        form.requireView().findViewById<View>(R.id.fragment_carpooling_howManySpinner).performClick()
        form.pick("people_picker", "3")
        form.requireView().findViewById<View>(R.id.fragment_carpooling_shareSpinner).performClick()
        form.pick("share_picker", "50 %")
        form.requireView().findViewById<View>(R.id.fragment_carpooling_confirmButton).performClick()
        idleUntil { pooling.get().isFinishing }
        assertEquals(true, mobilitySettings().poolingEnabled)
        assertEquals(3, mobilitySettings().poolingQuantity)
        assertEquals(50, mobilitySettings().poolingPercentage)
        // Saving the pooling fields keeps the fuel type that was written at the start.
        assertEquals(71L, mobilitySettings().fuelTypeId) // the car's fuel stays
        pooling.close()

        val again = content(open(CarpoolingActivity::class.java, CarpoolingActivity.createIntent(app, false)).get())
        val people = { again.requireView().findViewById<TextView>(R.id.fragment_carpooling_howManySpinner).text.toString() }
        // The reopened form loads from the server, so the test waits until the people count shows
        // 3.
        idleUntil { people() == "3" }
        assertEquals("3", people())
        assertEquals("50 %", again.requireView().findViewById<TextView>(R.id.fragment_carpooling_shareSpinner).text.toString())
    }
}
