/*
 * Receives the outcome of loading a weight unit: either the loaded WeightUnit or the error that
 * stopped the load.
 */
package com.zenrania.changers.domain.usecase.settings;

import com.zenrania.changers.domain.model.shared.WeightUnit;

public interface WeightUnitCallback {

    void onError(Throwable error);

    void onWeightUnitLoaded(WeightUnit unit);
}
