/*
 * Checks ValueFormatter's distance, weight and CO₂ strings against the app's own unit resources,
 * which Robolectric loads. A Translator built on the Android Resources object is passed to each
 * formatter call. The expected strings follow from the unit conversion and the resource text, so a
 * changed unit string or conversion shows up here.
 */
package com.zenrania.commonclient.format

import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.DistanceUnit
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.shared.WeightUnit
import com.zenrania.commonclient.network.Translator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Distances and weights are shown in the user's unit with the app's unit strings. */
@RunWith(RobolectricTestRunner::class)
class ValueFormatterTest {
    /**
     * Resources of the Robolectric application, fetched once when the test instance is created.
     */
    private val res = RuntimeEnvironment.getApplication().resources

    // Reads the app's resources directly (the app's own Translator goes through the localisation SDK).
    private val translator = object : Translator {
        override fun formatPair(resId: Int, regionId: Int): String = res.getQuantityString(resId, regionId)
        override fun formatWithUnit(resId: Int, vararg formatArgs: String): String = res.getString(resId, *formatArgs)
        override fun formatSingle(resId: Int): String = res.getString(resId)
        override fun formatRange(resId: Int, quantity: Int, vararg countArgs: String): String =
            res.getQuantityString(resId, quantity, *countArgs)
    }

    @Test
    fun distanceAndWeightInEitherUnit() {
        assertEquals("1.5 km", ValueFormatter.formatDistance(translator, Distance(1.5), DistanceUnit.KM))
        // 10 km is about 6.21 miles, which the formatter prints with one decimal as 6.2.
        assertEquals("6.2 mi", ValueFormatter.formatDistance(translator, Distance(10.0), DistanceUnit.MI))
        // A missing distance gives an empty string rather than a bare unit.
        assertEquals("", ValueFormatter.formatDistance(translator, null, DistanceUnit.MI))
        // Weights drop the sign; below 1 they get two decimals.
        assertEquals("0.50 kg", ValueFormatter.formatWeight(translator, Weight(-0.5), WeightUnit.KG))
        // 2 kg is about 4.41 lb, shown with one decimal as 4.4.
        assertEquals("4.4 lb", ValueFormatter.formatWeight(translator, Weight(2.0), WeightUnit.LB))
        // The CO₂ variant also drops the sign of -2 kg and appends the CO₂ suffix after the unit.
        assertEquals("4.4 lb CO₂", ValueFormatter.formatCo2Weight(translator, Weight(-2.0), WeightUnit.LB))
    }
}
