/*
 * HiltChallengeFragmentBase casts its generated component to this to inject CarpoolingFragment.
 */
package com.zenrania.changers.view.settings;

public interface SettingsFragmentInjector {
    void injectChallengeFragment(CarpoolingFragment fragment);
}
