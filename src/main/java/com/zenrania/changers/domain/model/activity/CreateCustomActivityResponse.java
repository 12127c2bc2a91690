/*
 * Holds one created custom activity, with Lombok generating toString and getters for every field
 * except completed and category. Identity rests on id alone: equals and hashCode both read it
 * through getId. Two responses with the same id are therefore equal even when their amounts or
 * times differ, so a set or map keeps only one of them.
 */
package com.zenrania.changers.domain.model.activity;

import androidx.annotation.Nullable;
import com.zenrania.changers.domain.model.shared.Weight;
import com.zenrania.changers.domain.model.tracking.TrackingSource;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class CreateCustomActivityResponse implements TimestampedActivity {

    private long id;

    @Override
    public Long getId() {
        // Boxes the primitive id, so the Long returned is never null, even though Identifiable
        // allows null.
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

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

    private Double recoins;

    @Getter(AccessLevel.NONE)
    private boolean completed;

    @Nullable
    private CustomActivityCategory customActivityCategory;

    private long activityId;

    @Getter(AccessLevel.NONE)
    private int category;

    @Nullable
    private Weight co2Avoided, co2Emission;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CreateCustomActivityResponse)) {
            return false;
        }
        // Compares the unboxed values, since == on two Long objects would compare references
        // rather than numbers.
        return getId().longValue() == ((CreateCustomActivityResponse) o).getId().longValue();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId().longValue());
    }

    // journeys: read from Kotlin, which does not see Lombok's getters
    public long getActivityId() {
        return activityId;
    }
}
