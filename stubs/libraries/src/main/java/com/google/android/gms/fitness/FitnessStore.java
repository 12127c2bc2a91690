// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
// This class has no counterpart in the library: it is the fitness service of this device, kept
// in memory. It starts empty; record() is how readings (what the device's sensors would log)
// get in, and history reads add them up into buckets.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class FitnessStore {
    private static final class Reading {
        final DataType type;
        final String activity;
        final long start;
        final long end;
        final float value;

        Reading(DataType type, String activity, long start, long end, float value) {
            this.type = type;
            this.activity = activity;
            this.start = start;
            this.end = end;
            this.value = value;
        }
    }

    private static final List<Reading> READINGS = new ArrayList<>();
    private static final Set<DataType> SUBSCRIBED = new LinkedHashSet<>();

    private FitnessStore() {
    }

    /** Records a reading of the type's (first) field, e.g. 250 steps while walking. */
    public static synchronized void record(DataType type, String activity, long startMillis, long endMillis, float value) {
        if (type.getFields().isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " has no field to record");
        }
        READINGS.add(new Reading(type, activity, startMillis, endMillis, value));
    }

    /** Forgets every reading and subscription. */
    public static synchronized void clear() {
        READINGS.clear();
        SUBSCRIBED.clear();
    }

    static synchronized List<Subscription> subscriptions() {
        List<Subscription> list = new ArrayList<>();
        for (DataType type : SUBSCRIBED) {
            list.add(new Subscription(type));
        }
        return list;
    }

    static synchronized void subscribe(DataType type) {
        SUBSCRIBED.add(type);
    }

    static boolean isGranted(GoogleSignInAccount account, DataType type) {
        Set<Scope> granted = account.getGrantedScopes();
        return granted.contains(new Scope(type.scope(false))) || granted.contains(new Scope(type.scope(true)));
    }

    static ApiException signInRequired(DataType type) {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No permission to access " + type.getName()));
    }

    /** Readings that start in the range, bucketed by time or activity, each aggregate summed. */
    static synchronized DataReadResponse read(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        boolean byTime = request.getBucketType() != DataReadRequest.BUCKET_BY_ACTIVITY_TYPE;
        Map<Object, List<Reading>> groups = new LinkedHashMap<>();
        for (Reading r : READINGS) {
            if (r.start < start || r.start > end) {
                continue;
            }
            Object key = !byTime ? r.activity : step > 0 ? (r.start - start) / step : 0L;
            List<Reading> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(r);
        }

        List<Bucket> buckets = new ArrayList<>();
        for (Map.Entry<Object, List<Reading>> group : groups.entrySet()) {
            long bucketStart;
            long bucketEnd;
            if (byTime) {
                long index = (Long) group.getKey();
                bucketStart = step > 0 ? start + index * step : start;
                bucketEnd = step > 0 ? Math.min(end, bucketStart + step) : end;
            } else {
                bucketStart = Long.MAX_VALUE;
                bucketEnd = Long.MIN_VALUE;
                for (Reading r : group.getValue()) {
                    bucketStart = Math.min(bucketStart, r.start);
                    bucketEnd = Math.max(bucketEnd, r.end);
                }
                if (bucketEnd - bucketStart < step) {
                    continue;
                }
            }
            String activity = byTime ? FitnessActivities.UNKNOWN : (String) group.getKey();
            buckets.add(new Bucket(bucketStart, bucketEnd, activity, aggregate(request, group.getValue(), bucketStart, bucketEnd)));
        }
        Collections.sort(buckets, Comparator.comparingLong(b -> b.getStartTime(TimeUnit.MILLISECONDS)));
        return new DataReadResponse(buckets);
    }

    private static List<DataSet> aggregate(DataReadRequest request, List<Reading> readings, long start, long end) {
        List<DataSet> sets = new ArrayList<>();
        for (DataReadRequest.Aggregate a : request.getAggregates()) {
            float sum = 0f;
            boolean any = false;
            for (Reading r : readings) {
                if (r.type.equals(a.input)) {
                    sum += r.value;
                    any = true;
                }
            }
            List<DataPoint> points = new ArrayList<>();
            if (any) {
                Map<Field, Value> values = new HashMap<>();
                for (Field f : a.output.getFields()) {
                    // Every field of the output type gets the same sum, unlike Google Fit, whose
                    // summary types, such as the heart rate summary, carry a true average, maximum
                    // and minimum.
                    values.put(f, new Value(f.getFormat(), sum));
                }
                points.add(new DataPoint(a.output, start, end, values));
            }
            sets.add(new DataSet(a.output, points));
        }
        return sets;
    }
}
