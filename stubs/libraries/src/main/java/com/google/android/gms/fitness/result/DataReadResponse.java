// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

/** The buckets a history read returned. */
public final class DataReadResponse {
    private final List<Bucket> mBuckets;

    public DataReadResponse(List<Bucket> buckets) {
        mBuckets = buckets;
    }

    public List<Bucket> getBuckets() { return mBuckets; }
}
