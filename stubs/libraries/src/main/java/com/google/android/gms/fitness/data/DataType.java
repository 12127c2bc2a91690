// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A kind of fitness data, named as the fitness service names it, with its fields and the OAuth
 * scope that covers it. The delta types are their own aggregates, as in the service.
 */
public final class DataType {
    private static final String ACTIVITY = "https://www.googleapis.com/auth/fitness.activity";
    private static final String LOCATION = "https://www.googleapis.com/auth/fitness.location";

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", ACTIVITY, Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", ACTIVITY, Field.FIELD_STEPS);
    /**
     * Unlike the library, which gives each of these types fields (TYPE_SPEED has FIELD_SPEED, for
     * one), the types built here with no field list have an empty getFields().
     */
    public static final DataType TYPE_STEP_COUNT_CADENCE = new DataType("com.google.step_count.cadence", ACTIVITY);
    public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("com.google.activity.exercise", ACTIVITY);
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", ACTIVITY);
    public static final DataType TYPE_MOVE_MINUTES = new DataType("com.google.active_minutes", ACTIVITY, Field.FIELD_DURATION);
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("com.google.cycling.pedaling.cadence", ACTIVITY);
    public static final DataType TYPE_CYCLING_WHEEL_REVOLUTION = new DataType("com.google.cycling.wheel_revolution.cumulative", LOCATION);
    public static final DataType TYPE_CYCLING_WHEEL_RPM = new DataType("com.google.cycling.wheel_revolution.rpm", LOCATION);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", LOCATION, Field.FIELD_DISTANCE);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", LOCATION);

    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES;
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", ACTIVITY);
    public static final DataType AGGREGATE_SPEED_SUMMARY = new DataType("com.google.speed.summary", LOCATION);

    private final String mName;
    private final String mScope;
    private final List<Field> mFields;

    private DataType(String name, String scope, Field... fields) {
        mName = name;
        mScope = scope;
        mFields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() { return mName; }
    public List<Field> getFields() { return mFields; }

    /** The OAuth scope for reading (or, with write, writing) this type. */
    public String scope(boolean write) { return mScope + (write ? ".write" : ".read"); }

    @Override
    public boolean equals(Object o) { return o instanceof DataType && ((DataType) o).mName.equals(mName); }

    @Override
    public int hashCode() { return mName.hashCode(); }

    @Override
    public String toString() { return "DataType{" + mName + "}"; }
}
