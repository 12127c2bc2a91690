// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

/** A named field of a data type, with the format of its values. */
public final class Field {
    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    public static final Field FIELD_DURATION = new Field("duration", FORMAT_INT32);
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);

    private final String mName;
    private final int mFormat;

    private Field(String name, int format) {
        mName = name;
        mFormat = format;
    }

    public String getName() { return mName; }
    public int getFormat() { return mFormat; }

    @Override
    public String toString() { return mName; }
}
