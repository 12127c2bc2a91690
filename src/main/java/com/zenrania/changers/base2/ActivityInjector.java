package com.zenrania.changers.base2;

/**
 * HiltActivityBase casts w1() to this and passes itself as a TrackingBaseActivity.
 */
public interface ActivityInjector {

    void injectActivity(TrackingBaseActivity trackingBaseActivity);
}
