package com.zenrania.changers.view.home

/**
 * The charity header of the home screen (tree or donation image and text); its host is told when
 * the charity's info is asked for.
 */
interface CharityHeader {
    interface Listener {
        fun onCharityInfoClicked()
    }
}
