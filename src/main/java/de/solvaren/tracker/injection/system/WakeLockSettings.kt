/*
 * Tag and millisecond timeout that AppStorage uses for the partial wake lock.
 */
package de.solvaren.tracker.injection.system

data class WakeLockSettings(val tag: String, val timeout: Long)
