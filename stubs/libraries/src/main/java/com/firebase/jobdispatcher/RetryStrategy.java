// Stand-in for firebase-jobdispatcher 0.8.5 (com.firebase.jobdispatcher), which no registry serves;
// Pusher Beams (push-notifications-android) needs it.
package com.firebase.jobdispatcher;

/** How a failed job is retried: the back-off policy and its bounds in seconds. */
public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int mPolicy;
    private final int mInitialBackoff;
    private final int mMaximumBackoff;

    private RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        mPolicy = policy;
        mInitialBackoff = initialBackoff;
        mMaximumBackoff = maximumBackoff;
    }

    public int getPolicy() { return mPolicy; }
    public int getInitialBackoff() { return mInitialBackoff; }
    public int getMaximumBackoff() { return mMaximumBackoff; }
}
