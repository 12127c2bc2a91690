/*
 * Each holder builds one OnboardingFlow from AppConfig.config when it is constructed; getPresenter
 * returns that same instance, and getState calls its build method anew on every call.
 */
package com.zenrania.changers.presentation.onboarding.flow;

import com.zenrania.changers.app.AppConfig;
import com.zenrania.commonclient.onboarding.Onboarding;

public abstract class PresenterHolder {
    private final OnboardingFlow presenter = new OnboardingFlow(AppConfig.config);

    public final OnboardingFlow getPresenter() {
        return this.presenter;
    }

    public Onboarding getState() {
        return this.presenter.build();
    }
}
