/*
 * A fixed TrackingState holding the latitude and longitude passed to its constructor.
 */
package de.solvaren.tracker.core.modules.state

class SimpleTrackingState(private val lat: Double, private val lng: Double) : TrackingState {
    override fun latitude(): Double = lat
    override fun longitude(): Double = lng
}
