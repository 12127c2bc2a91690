/*
 * Immutable event recording when a transmission happened and whether it succeeded. The constructor
 * fixes the type to Transmission and builds the data map once, with the time formatted in the
 * default time zone at that moment, so a later zone change does not alter an existing event.
 * Equality and hashing use only the timestamp and the success flag.
 */
package de.solvaren.tracker.internal.core.events.model;

import de.solvaren.tracker.geo.TimestampFormatKt;
import de.solvaren.tracker.internal.core.events.BaseEvent;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TransmissionEvent2 implements BaseEvent {
    private final long trackedAtMs;
    private final boolean successful;
    private final BaseEvent.Type type;
    private final Map<String, Object> data;

    public TransmissionEvent2(long trackedAtMs, boolean successful) {
        this.trackedAtMs = trackedAtMs;
        this.successful = successful;
        // Every instance has this type, so the type takes no part in equals or hashCode.
        type = BaseEvent.Type.Transmission;
        // mask 1 keeps the formatter's second argument at its default value
        data = MapsKt.mapOf(TuplesKt.to("at", TimestampFormatKt.formatTimestamp(getTrackedAtMs(), java.util.TimeZone.getDefault())),
                TuplesKt.to("success", Boolean.valueOf(successful)));
    }

    @Override
    public long getTrackedAtMs() {
        return trackedAtMs;
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public BaseEvent.Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TransmissionEvent2) {
                TransmissionEvent2 other = (TransmissionEvent2) o;
                // The data map is not compared, because it is built from these two values and the
                // zone in effect at construction.
                if (getTrackedAtMs() == other.getTrackedAtMs() && successful == other.successful) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: trackedAtMs 5 and successful true give 5 * 31 = 155, and the next line adds 1
        // for 156; with successful false the result stays 155.
        int result = Long.hashCode(getTrackedAtMs()) * 31;
        int successfulHash = successful ? 1 : 0;
        return result + (successfulHash != 0 ? 1 : successfulHash);
    }

    @Override
    public String toString() {
        return "Transmission(trackedAtMs=" + getTrackedAtMs() + ", successful=" + successful + ")";
    }
}
