/*
 * Declares the one call that injects a TitleAndWebActivity from a component.
 */
package com.zenrania.changers.view.shared;

public interface TitleAndWebActivityInjector {
    void injectTitleAndWebActivity(TitleAndWebActivity activity);
}
