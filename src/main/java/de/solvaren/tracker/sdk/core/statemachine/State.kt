/*
 * Lists the five states a tracker state machine can be in.
 */
package de.solvaren.tracker.sdk.core.statemachine

enum class State {
    Disabled,
    Tracking,
    Standby,
    Stopping,
    Paused
}
