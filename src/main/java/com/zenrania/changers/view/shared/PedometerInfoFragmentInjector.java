/*
 * Declares the one call that injects a PedometerInfoFragment from a component.
 */
package com.zenrania.changers.view.shared;

public interface PedometerInfoFragmentInjector {
    void injectPedometerInfoFragment(PedometerInfoFragment fragment);
}
