package com.zenrania.commonclient.view.shared;

import android.graphics.Typeface;

/**
 * Supplies the typefaces used by the views.
 */
public interface FontCreator {
    Typeface getBoldFont();
    Typeface getCondensedFont();
    Typeface getRegularFont();
    Typeface getMediumFont();
}
