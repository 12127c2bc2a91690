/*
 * Checks under Robolectric that setting a ChallengeWidgetProgressBar's textClass and barClass
 * selectors styles its inner views: the text view gets its colour, size and typeface, and the bar
 * view gets its background tint.
 */
package com.zenrania.changers.view.challenge.progressbar

import android.view.View
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.AppTypefaces
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The challenge widget's bar inflates its StyleableTextView and styles it from res/raw/stylesheet.json. */
@RunWith(RobolectricTestRunner::class)
class ChallengeWidgetProgressBarTest {

    @Test
    @Config(qualifiers = "w411dp-h800dp-xhdpi")
    fun savingBarTakesColourSizeAndFontOfItsSelectors() {
        val bar = ChallengeWidgetProgressBar(RuntimeEnvironment.getApplication())
        // as ChallengeBarWidget sets up each bar
        bar.textClass = ".challenge-widget-bar-saving-value"
        bar.barClass = ".challenge-widget-my-saving-bar"

        // ".challenge-widget-bar-saving-value": text-size 12 (sp), text-color #1e8927, font-variant medium
        val text = bar.findViewById<StyleableTextView>(R.id.view_challenge_progress_text)
        // 0xff1e8927 is a Long literal; toInt() keeps its bit pattern, so it becomes the negative
        // Int that currentTextColor returns for this opaque colour.
        assertEquals(0xff1e8927.toInt(), text.currentTextColor)
        assertEquals(12f * 2, text.textSize, 0.01f)
        assertSame(AppTypefaces.medium, text.typeface)
        // ".challenge-widget-my-saving-bar": background-color #1e8927
        assertEquals(0xff1e8927.toInt(), bar.findViewById<View>(R.id.view_challenge_progress_bar).backgroundTintList!!.defaultColor)
    }
}
