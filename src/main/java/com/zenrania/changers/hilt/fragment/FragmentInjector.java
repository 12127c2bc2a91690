package com.zenrania.changers.hilt.fragment;

/**
 * HiltFragmentBase casts a generatedComponent() result to this and passes itself as a MessageDialogFragment.
 */
public interface FragmentInjector {

    void injectFragment(MessageDialogFragment messageDialogFragment);
}
