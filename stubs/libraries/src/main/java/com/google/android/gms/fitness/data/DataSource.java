// Stand-in for play-services-fitness (com.google.android.gms.fitness), which no registry serves.
package com.google.android.gms.fitness.data;

/** A stream of one data type, raw from a sensor or derived from other streams. */
public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType mDataType;
    private final int mType;
    private final String mStreamName;
    private final String mAppPackageName;

    private DataSource(Builder b) {
        mDataType = b.mDataType;
        mType = b.mType;
        mStreamName = b.mStreamName;
        mAppPackageName = b.mAppPackageName;
    }

    public DataType getDataType() { return mDataType; }
    public int getType() { return mType; }
    public String getStreamName() { return mStreamName; }
    public String getAppPackageName() { return mAppPackageName; }

    public static final class Builder {
        private DataType mDataType;
        private int mType = -1;
        private String mStreamName = "";
        private String mAppPackageName;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            mStreamName = streamName;
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            mAppPackageName = packageName;
            return this;
        }

        public DataSource build() {
            if (mDataType == null || mType < 0) {
                throw new IllegalStateException("Must set data type and type");
            }
            return new DataSource(this);
        }
    }
}
