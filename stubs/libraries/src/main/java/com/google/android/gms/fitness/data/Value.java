// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

/** The value of one field of a data point. */
public final class Value {
    private final int mFormat;
    private final float mValue;

    public Value(int format, float value) {
        mFormat = format;
        // An int past 16,777,216 may round here as a float; the library keeps all bits.
        mValue = format == Field.FORMAT_INT32 ? (int) value : value;
    }

    public int getFormat() { return mFormat; }

    public int asInt() {
        if (mFormat != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return (int) mValue;
    }

    public float asFloat() {
        if (mFormat != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return mValue;
    }

    @Override
    public String toString() { return mFormat == Field.FORMAT_INT32 ? String.valueOf((int) mValue) : String.valueOf(mValue); }
}
