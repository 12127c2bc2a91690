/*
 * Implemented by the generated component; PassphraseActivityBase calls inject with a
 * PassphraseActivity.
 */
package com.zenrania.changers.presentation.onboarding;

public interface PassphraseActivityInjector {

    void inject(PassphraseActivity passphraseActivity);
}
