package com.zenrania.commonclient.view.shared

import android.graphics.Rect
import android.text.SpannableString
import android.text.method.TransformationMethod
import android.text.util.Linkify
import android.view.View

/**
 * Shows the web addresses in user-written text (posts, comments) as links; with
 * LinkMovementMethod they open on tap. The text itself is left as it is.
 */
class ContentTransformation : TransformationMethod {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
        if (source == null) return null
        val linked = SpannableString(source)
        Linkify.addLinks(linked, Linkify.WEB_URLS)
        return linked
    }

    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    }
}
