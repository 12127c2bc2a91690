package com.zenrania.commonclient.onboarding

/**
 * An onboarding screen identified by its tag.
 */
interface ActivityLauncher {
    /**
     * The tag identifies the screen, and Rule.canNavigate receives a launcher as its target.
     */
    val tag: String
}
