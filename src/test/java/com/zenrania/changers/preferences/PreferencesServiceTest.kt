package com.zenrania.changers.preferences

import com.zenrania.changers.data.local.prefs.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesServiceTest {

    @Test
    fun genericNamesReachTheStoredSettingsAndOutliveTheInstance() {
        val context = RuntimeEnvironment.getApplication()
        val prefs: UserPreferences = PreferencesService(context)
        // SolvaRen's transmission count as its older callers kept it.
        prefs.setHeightCm(prefs.getLevel() + 1)
        prefs.setHeightCm(prefs.getLevel() + 1)
        prefs.setOnboarded(false)

        val reopened = PreferencesService(context)
        assertEquals(2, reopened.solvaRenTransmissionCount)
        assertEquals(false, reopened.autoDefineJourneys)

        // The boxed setter removes the key on null, so the three-state setting reads unset again.
        reopened.setOnboarded(null)
        assertNull(PreferencesService(context).autoDefineJourneys)
        assertFalse(PreferencesService(context).isOnboarded)
    }
}
