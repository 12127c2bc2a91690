/*
 * Extends the process callbacks with pause, login-failure, name, result, continue and splash
 * events, and redeclares onCancel from the parent.
 */
package com.zenrania.commonclient.flow.listener;

/**
 * A {@link ProcessListener} with additional callbacks.
 */
public interface ExtendedProcessListener extends ProcessListener {
    @Override
    void onCancel();
    void onResultPaused();
    void onLoginFailed();
    void onNameResolved();
    void onResultReceived();
    void onResultChanged();
    void onContinue();
    void onSplashRequested();
}
