// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

/** A standing request to record one data type. */
public final class Subscription {
    private final DataType mDataType;

    public Subscription(DataType dataType) {
        mDataType = dataType;
    }

    public DataType getDataType() { return mDataType; }
}
