/*
 * Enumerates the eight triggers a state machine table can key transitions on.
 */
package de.solvaren.tracker.sdk.core.statemachine

enum class Trigger {
    Tracking,
    Standby,
    Wake,
    Shutdown,
    Reset,
    Pause,
    Resume,
    Stop
}
