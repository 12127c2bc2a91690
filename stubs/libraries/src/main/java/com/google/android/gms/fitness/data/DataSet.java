// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

import java.util.List;

/** The data points of one data type. */
public final class DataSet {
    private final DataType mDataType;
    private final List<DataPoint> mDataPoints;

    public DataSet(DataType dataType, List<DataPoint> dataPoints) {
        mDataType = dataType;
        mDataPoints = dataPoints;
    }

    public DataType getDataType() { return mDataType; }
    public List<DataPoint> getDataPoints() { return mDataPoints; }
    public boolean isEmpty() { return mDataPoints.isEmpty(); }
}
