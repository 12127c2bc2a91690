/*
 * Runnable that appends the biking-submission header to the given TextView.
 */
package com.zenrania.changers.fitness

import android.widget.TextView

class BikingHeaderRunnable(private val view: TextView) : Runnable {

    override fun run() {
       view.append("\n" + " ===== SUBMITTING BIKING ACTIVITIES: ===== " + " \n")
    }
}
