/*
 * Defines how a WeightUnit setting is saved and read back, with no checked exceptions.
 */
package com.zenrania.changers.domain.usecase.settings;

import com.zenrania.changers.domain.model.shared.WeightUnit;

public interface WeightUnitStore {

    void setWeightUnit(WeightUnit unit);

    WeightUnit load();
}
