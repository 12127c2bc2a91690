/*
 * Resolves the intent for the screen that follows a given launcher, with a static helper that can
 * substitute a default user input.
 */
package com.zenrania.commonclient.onboarding;

import android.content.Context;
import android.content.Intent;

/**
 * Resolves the intent of the screen that follows the given one.
 */
public interface OnboardingNavigator {
    Intent nextFrom(final Context context, final ActivityLauncher activityLauncher, final UserInput input);

    /**
     * Applies the default argument of {@link OnboardingNavigator#nextFrom}.
     */
    final class ActivityIntents {
        public static Intent nextFrom
        (
                final OnboardingNavigator self,
                final Context context,
                final ActivityLauncher activityLauncher,
                final UserInput input,
                final int defaultsMask,
                final Object superCall
        )
        {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: nextFrom");
            }
            // The bit of value 4 marks input as omitted, so a fresh UserInput replaces it. For
            // example, mask 4 ignores the passed input and mask 0 keeps it.
            return self.nextFrom(context, activityLauncher, (defaultsMask & 4) != 0 ? new UserInput() : input);
        }
    }
}
