/*
 * Appends a numbered report of the biking responses the backend accepted to a TextView, between a
 * header and a separator line; being a Runnable, it can be posted to the view.
 */
package com.zenrania.changers.fitness

import android.widget.TextView
import com.zenrania.changers.domain.model.activity.CreateMobilityActivityResponse

class AcceptedBikingRunnable(private val view: TextView,
    private val list: List<CreateMobilityActivityResponse>
) : Runnable {
    override fun run() {
        view.append("\n" + " THE BACKEND ACCEPTED THOSE BIKING ACTIVITIES: " + "\n")
        // Numbering starts at 1, and each entry is shown through the response's toString.
        list.forEachIndexed { index, createMobilityActivityResponse ->
            view.append("\n${index + 1}. $createMobilityActivityResponse" + "\n")
        }
        view.append("\n" + " ======================== " + "\n")
    }
}
