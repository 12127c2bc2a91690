package com.zenrania.commonclient.base

import com.zenrania.commonclient.network.Translator
import javax.inject.Inject

/**
 * A bottom sheet whose texts come from [translation], which the DI component injects through
 * ViewBase when the sheet attaches.
 */
abstract class TranslatedView : ViewBase() {
    @Inject
    lateinit var translation: Translator
}
