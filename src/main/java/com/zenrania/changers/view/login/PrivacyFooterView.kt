/*
 * Draws a footer that has a title line and a tappable privacy-policy line, and passes taps to an
 * optional listener. The only constructor inflates a fixed layout into this view, fetches the
 * texts through a resource string provider and builds the line as a spannable string. A clickable
 * span over the privacy text calls the listener. In German locales a suffix follows the privacy
 * text and stays outside the span. While the view is being edited in a layout tool, it shows the
 * layout without any texts.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.format.ValueFormatter
import java.util.Locale

open class PrivacyFooterView : LinearLayoutCompat {
    interface Listener {
        fun onPrivacyClick()
        fun onTermsClick()
    }

    /**
     * When this is null, taps on the links do nothing.
     */
    var listener: Listener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context, attrs, 0)
    }

    protected lateinit var line1: TextView
    protected lateinit var line2: TextView

    protected fun inflateView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val view = LayoutInflater.from(this.context).inflate(R.layout.register_privacy_view, this, true)
        val res = ResourceStringProvider(context, "allianz")

        // Returning here leaves the inflated layout without the texts, which need the string
        // provider at run time.
        if (isInEditMode) {
            return
        }

        val titleLine = view.findViewById<TextView>(R.id.register_privacy_terms_title)
        Sydalio.setText(titleLine, res.formatSingle(R.string.onboard_do_good_bottom_title))

        val line2 = view.findViewById<TextView>(R.id.onboard_do_good_terms)
        val terms = res.formatSingle(R.string.settings_terms_conditions)
        val and = res.formatSingle(R.string.privacy_policy_and_der)
        val privacy = res.formatSingle(R.string.auto_settings_privacy)
        val zu = res.formatSingle(R.string.zu)

        val termsLine = SpannableStringBuilder()
        // The offset in termsLine where the privacy text starts, and so where its clickable span
        // begins.
        var privacyOffset = 0
        if ("".isNotBlank()) {
            termsLine.append(terms)
            termsLine.append(' ').append(and).append(' ')
            termsLine.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener?.onTermsClick()
                    }
                },
                0, terms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // the privacy link starts after the terms text and the two spaces around "and"
            privacyOffset = terms.length + and.length + 2
        }

        termsLine.append(privacy)
        // The language code is lowercased before the prefix check, so both "de" and "DE" match.
        val locale = ValueFormatter.currentLocale(context).language.toLowerCase(Locale.getDefault())
        if (locale?.startsWith("de") == true) {
            termsLine.append(' ').append(zu)
        }

        // The span covers only the privacy text: with an offset of 0 and an 11-character text it
        // spans [0, 11), so the German suffix after it cannot be tapped.
        termsLine.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onPrivacyClick()
                }
            },
            privacyOffset, privacyOffset + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        Sydalio.setText(line2, termsLine)
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        line2.movementMethod = LinkMovementMethod()
    }
}
