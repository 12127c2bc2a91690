/*
 * Inclusive range checks for degrees, and NaN always fails them.
 */
package de.solvaren.tracker.storage

object CoordinateValidator {
    fun isValidLatitude(latitude: Double): Boolean = !latitude.isNaN() && latitude in -90.0..90.0
    fun isValidLongitude(longitude: Double): Boolean = !longitude.isNaN() && longitude in -180.0..180.0
}
