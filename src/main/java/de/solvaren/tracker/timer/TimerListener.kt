/*
 * Callback interface with one method, onTimer, which takes and returns nothing.
 */
package de.solvaren.tracker.timer

interface TimerListener {
    fun onTimer()
}
