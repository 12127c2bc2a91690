/*
 * Declares the one call that injects a WebContentFragment from a component.
 */
package com.zenrania.changers.view.shared;

public interface FragmentInjector {
    void injectFragment(WebContentFragment fragment);
}
