/*
 * Checks that ContentTransformation marks a bare web address inside plain text with exactly one
 * URLSpan covering just the address. The visible characters stay unchanged.
 */
package com.zenrania.commonclient.view.shared

import android.text.Spanned
import android.text.style.URLSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTransformationTest {

    @Test
    fun webAddressesInPostTextBecomeLinksAndTheTextStays() {
        val text = "Ride along: www.example.org/route today"
        val shown = ContentTransformation().getTransformation(text, null) as Spanned

        assertEquals(text, shown.toString())
        val links = shown.getSpans(0, shown.length, URLSpan::class.java)
        assertEquals(1, links.size)
        // The span runs from the "www" to the end of "/route" and stops before the following
        // space.
        assertEquals("www.example.org/route", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString())
    }
}
