package de.solvaren.tracker

/** Why tracking started or stopped, as the app sees it. */
enum class Reason {
    RESTART,
    LOCATION_SERVICE,
    PERMISSION
}
