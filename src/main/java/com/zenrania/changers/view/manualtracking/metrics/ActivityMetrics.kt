/*
 * Computes distance, speed, CO2 and reward figures for a manually tracked activity from a
 * collection of Android locations. The constructor sorts the locations once with
 * LocationComparator, and calculate() then fills every lateinit result property and the
 * private-set counters in one pass. Because of this, calculate() must run before any of those
 * properties is read, or Kotlin throws UninitializedPropertyAccessException. Per-activity factors
 * come from the info map, looked up by activityType. Calling calculate() again restamps the end
 * time from the system clock and recomputes everything.
 */
package com.zenrania.changers.view.manualtracking.metrics

import android.location.Location
import com.zenrania.changers.domain.model.activity.ActivityInfo
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Speed
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.commonclient.format.ChangersLogger

/**
 * The locations in l are copied into a new sorted list at construction, so later changes to the
 * passed collection do not affect the results.
 */
class ActivityMetrics(
    l: Collection<Location>,
    val activityType: TransactionType,
    private val info: Map<TransactionType, ActivityInfo>,
    val startTimeMillis: Long,
) {

    private val sortedLocations = l.sortedWith(LocationComparator())
    /**
     * Number of consecutive locations in each window that feeds speedsNAverage.
     */
    private val speedWindow = 3
    private val hasLocations = sortedLocations.isNotEmpty()

    // Metres scaled by 1000 over milliseconds give metres per second, times 3.6 gives km/h
    private fun calculateSpeed(locations: List<Location>): Double {
        return when {
            locations.size < 2 -> 0.0
            else -> {
                // Sums the hop distances between neighbours, so three locations give the hops
                // (0,1) and (1,2).
                val diffs = (1..(locations.size - 1)).map {
                    val previousLocation = locations[it - 1]
                    val thisLocation = locations[it]
                    val distMeters = previousLocation.distanceTo(thisLocation) * 1000.0
                    distMeters
                }
                val distMetersTotal = diffs.sum()
                // Only the first and last timestamps count, so the gaps between the middle points
                // have no effect on the result.
                val timeDiffTotal = locations.last().time - locations.first().time
                when {
                    timeDiffTotal > 0 -> (distMetersTotal / timeDiffTotal) * 3.6
                    else -> 0.0
                }
            }
        }
    }

    var endTimeMillis: Long = 0
        private set
    var durationMillis: Long = 0
        private set

    var recoinsEarned: Double = 0.0
        private set

    lateinit var distance: Distance
    lateinit var co2Saved: Weight
    lateinit var speeds: List<Speed>
    lateinit var topSpeed: Speed
    lateinit var averageSpeed: Speed
    lateinit var speed: Speed
    lateinit var speedsNAverage: List<Speed>
    lateinit var topSpeedNAverage: Speed

    private var locationCount = 0

    fun getActivityInfo(): ActivityInfo? {
        return info[activityType]
    }

    fun calculate() {
        endTimeMillis = System.currentTimeMillis()
        // A start time of 0 or less is treated as unset and gives a duration of 0.
        durationMillis = if (startTimeMillis > 0) endTimeMillis - startTimeMillis else 0
        val n = sortedLocations.size

        // Location.distanceTo returns metres, so hops of 400 m and 600 m give 1.0 km.
        val distKmTotal = if (hasLocations) {
            sortedLocations.zipWithNext { previousLocation, thisLocation ->
                thisLocation.distanceTo(previousLocation)
            }.sum() / 1000.0
        } else 0.0

        distance = Distance(distKmTotal)

        val avgSpeed = if (hasLocations) {
            // Integer division truncates: 1999 ms becomes 1 s, and anything under 1000 ms gives 0,
            // which makes the average speed 0.
            val durationSeconds = durationMillis/1000
            if(durationSeconds > 0)
                (distance.meters/durationSeconds) * 3.6
            else
                0.0
        } else 0.0

        averageSpeed = Speed(avgSpeed)

        speed = Speed(when {
            // The current speed comes from the last two sorted locations. With a single location
            // it falls back to the device-reported speed, converted from m/s to km/h.
            n >= 2 -> calculateSpeed(sortedLocations.subList(n-2, n))
            sortedLocations.isNotEmpty() && sortedLocations.last().hasSpeed() -> sortedLocations.last().speed.toDouble() * 3.6
            else -> 0.0
        })

        speeds = when {
            // Yields n-1 entries, one for each consecutive pair of locations.
            n >= 2 -> (1..n-1).map { i -> Speed(calculateSpeed(listOf(sortedLocations[i - 1], sortedLocations[i]))) }
            else -> emptyList()
        }

        topSpeed = speeds.maxByOrNull { it.kmPerHour } ?: Speed(0.0)

        // Speeds over a sliding window of locations ending at index i
        speedsNAverage = when {
            // With n = 5, i runs 2..4 and the windows are [0,3), [1,4) and [2,5).
            n >= speedWindow -> (speedWindow-1..(n-1)).map { i -> Speed(calculateSpeed((sortedLocations.subList(i-speedWindow+1, i+1)))) }
            else -> emptyList()
        }

        topSpeedNAverage = speedsNAverage.maxByOrNull { it.kmPerHour } ?: Speed(0.0)

        locationCount = n

        // Both branches assign co2Saved, so it is always initialised after calculate(). A missing
        // info entry yields zero savings and rewards and logs a message.
        this.getActivityInfo()?.let {
            co2Saved = Weight((distance.meters*it.co2Avoided)/1000)
            recoinsEarned = (distance.meters*it.recoinsMultiplier)
        } ?: kotlin.run {
            co2Saved = Weight(0.0)
            recoinsEarned = 0.0
            ChangersLogger.logMessage(ActivityMetrics::class.simpleName, "acme bank is null. cannot recover")
        }

    }

}
