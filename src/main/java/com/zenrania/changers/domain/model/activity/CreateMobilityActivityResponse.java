/*
 * Holds one created mobility activity with its distance and CO2 weights, Lombok generating
 * toString and getters for all fields except activityId, a TransactionType. equals and hashCode
 * use only id, read through getId, so responses sharing an id count as equal in sets and maps
 * whatever their other fields hold.
 */
package com.zenrania.changers.domain.model.activity;

import androidx.annotation.Nullable;
import com.zenrania.changers.domain.model.shared.Distance;
import com.zenrania.changers.domain.model.shared.Weight;
import com.zenrania.changers.domain.model.tracking.TrackingSource;
import com.zenrania.changers.domain.model.tracking.TransactionType;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class CreateMobilityActivityResponse implements TimestampedActivity {

    private long id;

    @Getter
    private long userId;

    private TrackingSource sourceId;

    @Getter
    private long organizationId;

    @Getter
    private long challengeId;

    private String startTime;

    @Nullable
    private String endTime;

    @Nullable
    private Integer amount;

    @Nullable
    private String updatedAt;

    @Nullable
    private String createdAt;

    @Nullable
    private Double recoins;

    @Getter(AccessLevel.NONE)
    private TransactionType activityId;

    @Nullable
    private Distance distance;

    @Nullable
    private Weight co2Avoided, co2Emission;

    @Override
    public Long getId() {
        // Boxes the primitive id, so this Long is never null and the longValue() calls in equals
        // and hashCode cannot fail.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CreateMobilityActivityResponse)) {
            return false;
        }
        return getId().longValue() == ((CreateMobilityActivityResponse) o).getId().longValue();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId().longValue());
    }

    // stats: the getters the Kotlin callers read (Kotlin compiles before Lombok runs on javac)
    public String getStartTime() {
        return startTime;
    }

    @Nullable
    public Integer getAmount() {
        return amount;
    }

    @Nullable
    public Distance getDistance() {
        return distance;
    }
}
