/*
 * Concrete final subclass of OnboardingRoutes that adds no members of its own.
 */
package com.zenrania.changers.presentation.onboarding.flow;

public final class DefaultPresenterHolder extends OnboardingRoutes {
}
