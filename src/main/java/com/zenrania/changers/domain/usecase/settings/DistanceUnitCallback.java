/*
 * Receives the outcome of loading a distance unit: either the loaded DistanceUnit or the error
 * that stopped the load.
 */
package com.zenrania.changers.domain.usecase.settings;

import com.zenrania.changers.domain.model.shared.DistanceUnit;

public interface DistanceUnitCallback {

    void onError(Throwable error);

    void onDistanceUnitLoaded(DistanceUnit unit);
}
