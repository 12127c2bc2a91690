/*
 * Declares the one call that injects a CarpoolingActivity from a generated component.
 */
package com.zenrania.changers.view.settings;

public interface CarpoolingActivityInjector {
    void injectCarpoolingActivity(CarpoolingActivity activity);
}
