/*
 * Declares the one call that injects an AutoRefreshFragment from a component.
 */
package com.zenrania.changers.view.shared;

public interface GlobalFragmentInjector {
    void injectGlobalFragment(AutoRefreshFragment fragment);
}
