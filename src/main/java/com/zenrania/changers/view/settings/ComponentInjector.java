/*
 * ComponentFragmentBase casts its generated component to this to inject CarSettingsFragment.
 */
package com.zenrania.changers.view.settings;

public interface ComponentInjector {
    void injectComponent(CarSettingsFragment fragment);
}
