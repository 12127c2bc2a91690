/*
 * SharedFragmentBase casts its generated component to this to inject MoreScreenFragment.
 */
package com.zenrania.changers.view.settings;

public interface SharedFragmentInjector {
    void injectSharedFragment(MoreScreenFragment fragment);
}
