package com.sydalio.android;

/**
 * Receives the positions of strings applied to the UI.
 */
public interface StringPositionsCallback {

    /**
     * Information about one localized string.
     */
    interface StringPosition {
    }

    /**
     * Obtains string position info for all strings applied using the Sydalio SDK.
     *
     * @param string position info for a specific string
     */
    void getStringPositions(StringPosition string);
}
