/*
 * Injectable view model that hands its Translator to EventViewModel and uses Unit as the event
 * type.
 */
package com.zenrania.changers.view.home

import com.zenrania.changers.view.shared.EventViewModel
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject

class HomeViewModel @Inject constructor(translation: Translator) : EventViewModel<Unit>(translation)
