/*
 * Abstract Hilt ViewWithFragmentComponent level, built through the entry point that
 * ViewContractsExtended exposes.
 */
package com.zenrania.changers.app;

public abstract class HiltMarkerBase implements 
                                dagger.hilt.android.components.ViewWithFragmentComponent,
                                dagger.hilt.internal.GeneratedComponent {
}
