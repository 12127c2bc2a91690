/*
 * Entry point the generated component implements; SettingsInjectBase calls inject with a
 * HomeWheelFragment.
 */
package com.zenrania.changers.home.wheel;

public interface SettingsFragmentInjector {

    void inject(HomeWheelFragment homeWheelFragment);
}
