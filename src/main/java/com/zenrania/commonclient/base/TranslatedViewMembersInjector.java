package com.zenrania.commonclient.base;

import com.zenrania.commonclient.network.Translator;

import e.b_2;

public final class TranslatedViewMembersInjector implements b_2<TranslatedView> {
    /**
     * Writes the field directly, so TranslatedView.translation must stay visible to this package.
     */
    public static void injectTranslation(TranslatedView instance, Translator translation) {
        instance.translation = translation;
    }
}
