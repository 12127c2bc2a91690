/*
 * HiltCommonActivityBase casts its generated component to this to inject
 * DurationPickerDialogFragment.
 */
package com.zenrania.changers.view.shared;

public interface HiltFragmentInjector {
    void injectHiltFragment(DurationPickerDialogFragment fragment);
}
