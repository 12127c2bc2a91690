/*
 * TrackingSourcesFragmentBase casts its generated component to this to inject
 * TrackingSourcesFragment.
 */
package com.zenrania.changers.view.settings;

public interface TrackingSourcesFragmentInjector {
    void injectTrackingSourcesFragment(TrackingSourcesFragment fragment);
}
