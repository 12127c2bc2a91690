/*
 * Sets a TranslatedView's translation field directly through a static helper. The instance
 * injectMembers method is unsupported and always throws.
 */
package com.zenrania.commonclient.base;

import com.zenrania.commonclient.network.Translator;

import dagger.MembersInjector;

public final class TranslatedViewMembersInjector implements MembersInjector<TranslatedView> {
    public static void injectTranslation(TranslatedView instance, Translator translation) {
        instance.translation = translation;
    }

    public void injectMembers(TranslatedView instance) { throw new UnsupportedOperationException(); }
}
