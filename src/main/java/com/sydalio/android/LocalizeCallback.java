package com.sydalio.android;

/**
 * Called once when an update of the translations has finished.
 */
public interface LocalizeCallback {

    /**
     * @param success whether the translations were fetched and stored
     */
    void onLocalizeFinished(boolean success);
}
