// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** A unit of work: the JobService that does it, its tag, its extras and its rules. */
public final class Job {
    private final Class<? extends JobService> mService;
    private final String mTag;
    private final int[] mConstraints;
    private final int mLifetime;
    private final RetryStrategy mRetryStrategy;
    private final Bundle mExtras;

    private Job(Builder b) {
        mService = b.mService;
        mTag = b.mTag;
        mConstraints = b.mConstraints;
        mLifetime = b.mLifetime;
        mRetryStrategy = b.mRetryStrategy;
        mExtras = b.mExtras;
    }

    public Class<? extends JobService> getService() { return mService; }
    public String getTag() { return mTag; }
    public int[] getConstraints() { return mConstraints; }
    public int getLifetime() { return mLifetime; }
    public RetryStrategy getRetryStrategy() { return mRetryStrategy; }
    public Bundle getExtras() { return mExtras; }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private int[] mConstraints = new int[0];
        private int mLifetime;
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle mExtras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mConstraints = constraints;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Job build() {
            if (mService == null || mTag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
