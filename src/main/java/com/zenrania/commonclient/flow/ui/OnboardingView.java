package com.zenrania.commonclient.flow.ui;

/**
 * Actions an onboarding screen exposes to its presenter.
 */
public interface OnboardingView {
    void showBack();

    void showMessage(String message);

    void showTitle(String title);

    void showSkip();

    void showProgress();

    void showSubtitle(String subtitle);

    void showNext();
}
