/*
 * Declares the one call that injects a MoreScreenActivity from a generated component.
 */
package com.zenrania.changers.view.settings;

public interface MoreScreenActivityInjector {
    void injectMoreScreenActivity(MoreScreenActivity activity);
}
