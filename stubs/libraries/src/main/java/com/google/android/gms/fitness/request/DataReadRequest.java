// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A read of aggregated history: a time range, what to add up, and how to bucket it. */
public final class DataReadRequest {
    public static final int BUCKET_BY_TIME = 1;
    public static final int BUCKET_BY_ACTIVITY_TYPE = 3;

    /** One aggregate: the input type summed into the output type. */
    public static final class Aggregate {
        public final DataType input;
        public final DataType output;

        Aggregate(DataType input, DataType output) {
            this.input = input;
            this.output = output;
        }
    }

    private final long mStartMillis;
    private final long mEndMillis;
    private final List<Aggregate> mAggregates;
    private final int mBucketType;
    private final long mBucketMillis;
    private final boolean mServerQueries;

    private DataReadRequest(Builder b) {
        mStartMillis = b.mStartMillis;
        mEndMillis = b.mEndMillis;
        mAggregates = Collections.unmodifiableList(b.mAggregates);
        mBucketType = b.mBucketType;
        mBucketMillis = b.mBucketMillis;
        mServerQueries = b.mServerQueries;
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(mStartMillis, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(mEndMillis, TimeUnit.MILLISECONDS); }
    public List<Aggregate> getAggregates() { return mAggregates; }
    public int getBucketType() { return mBucketType; }
    public long getBucketDuration(TimeUnit unit) { return unit.convert(mBucketMillis, TimeUnit.MILLISECONDS); }
    public boolean isServerQueriesEnabled() { return mServerQueries; }

    public static final class Builder {
        private long mStartMillis;
        private long mEndMillis;
        private final List<Aggregate> mAggregates = new ArrayList<>();
        private int mBucketType;
        private long mBucketMillis;
        private boolean mServerQueries;

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        public Builder aggregate(DataType inputType, DataType outputType) {
            mAggregates.add(new Aggregate(inputType, outputType));
            return this;
        }

        /** Aggregates a delta type, which is its own aggregate. */
        public Builder aggregate(DataType inputType) {
            // Output equals input here for any type, not only delta types, so
            // TYPE_ACTIVITY_SEGMENT stays its own output, where the library aggregates it into
            // AGGREGATE_ACTIVITY_SUMMARY.
            return aggregate(inputType, inputType);
        }

        public Builder aggregate(DataSource dataSource, DataType outputType) {
            return aggregate(dataSource.getDataType(), outputType);
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            mBucketType = BUCKET_BY_TIME;
            mBucketMillis = unit.toMillis(duration);
            return this;
        }

        /** One bucket per activity that lasted at least the given time. */
        public Builder bucketByActivityType(int minDuration, TimeUnit unit) {
            mBucketType = BUCKET_BY_ACTIVITY_TYPE;
            mBucketMillis = unit.toMillis(minDuration);
            return this;
        }

        public Builder enableServerQueries() {
            mServerQueries = true;
            return this;
        }

        /**
         * Unlike the library, this build() does not reject aggregates whose bucketing was never
         * set, and it keeps mBucketType at 0.
         */
        public DataReadRequest build() {
            if (mStartMillis <= 0 || mEndMillis <= mStartMillis) {
                throw new IllegalStateException("Invalid time range: " + mStartMillis + " to " + mEndMillis);
            }
            if (mAggregates.isEmpty()) {
                throw new IllegalStateException("Must add at least one data source (aggregated or detailed)");
            }
            return new DataReadRequest(this);
        }
    }
}
