package com.zenrania.changers.base2;

/**
 * HiltActivityBase casts generatedComponent() to this and passes itself as a TrackingBaseActivity.
 */
public interface ActivityInjector {

    void injectActivity(TrackingBaseActivity trackingBaseActivity);
}
