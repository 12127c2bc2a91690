/*
 * Declares the one call that injects a FuelTypeActivity from a generated component.
 */
package com.zenrania.changers.view.settings;

public interface FuelTypeActivityInjector {
    void injectFuelTypeActivity(FuelTypeActivity activity);
}
