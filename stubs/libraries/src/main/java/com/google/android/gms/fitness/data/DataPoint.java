// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The values of one data type over a time interval. */
public final class DataPoint {
    private final DataType mDataType;
    private final long mStartMillis;
    private final long mEndMillis;
    private final Map<Field, Value> mValues;

    public DataPoint(DataType dataType, long startMillis, long endMillis, Map<Field, Value> values) {
        mDataType = dataType;
        mStartMillis = startMillis;
        mEndMillis = endMillis;
        mValues = values;
    }

    public DataType getDataType() { return mDataType; }
    public long getStartTime(TimeUnit unit) { return unit.convert(mStartMillis, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(mEndMillis, TimeUnit.MILLISECONDS); }

    public Value getValue(Field field) {
        Value value = mValues.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + mDataType.getName());
        }
        return value;
    }
}
