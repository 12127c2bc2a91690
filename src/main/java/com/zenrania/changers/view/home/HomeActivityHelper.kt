/*
 * Declares an empty helper class that only code in this module can construct.
 */
package com.zenrania.changers.view.home

class HomeActivityHelper internal constructor()
