package com.zenrania.commonclient.onboarding;

import android.content.Context;
import android.content.Intent;

/**
 * Decides whether a screen can be navigated to and builds the intent for it.
 */
public interface Rule {
    /**
     * Decides whether target can be reached for this user input.
     */
    boolean         canNavigate(final ActivityLauncher target, final UserInput usr);

    Intent   buildIntent(final Context context, final UserInput ctx);
}
