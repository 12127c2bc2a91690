/*
 * Empty TextWatcher callbacks, so a subclass overrides only the ones it needs.
 */
package com.zenrania.commonclient.view.shared;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only need {@link #afterTextChanged}.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Empty here as well; a subclass that wants the final text overrides it.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
