// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The aggregated data sets of one time interval or one activity. */
public final class Bucket {
    private final long mStartMillis;
    private final long mEndMillis;
    private final String mActivity;
    private final List<DataSet> mDataSets;

    public Bucket(long startMillis, long endMillis, String activity, List<DataSet> dataSets) {
        mStartMillis = startMillis;
        mEndMillis = endMillis;
        mActivity = activity;
        mDataSets = dataSets;
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(mStartMillis, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(mEndMillis, TimeUnit.MILLISECONDS); }

    /** The activity name (a FitnessActivities constant) of this bucket. */
    public String getActivity() { return mActivity; }

    public List<DataSet> getDataSets() { return mDataSets; }

    /** The data set of this type, or null. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : mDataSets) {
            if (set.getDataType().equals(dataType)) {
                return set;
            }
        }
        return null;
    }
}
