/*
 * Defines how a DistanceUnit setting is saved and read back, with no checked exceptions.
 */
package com.zenrania.changers.domain.usecase.settings;

import com.zenrania.changers.domain.model.shared.DistanceUnit;

public interface DistanceUnitStore {

    void setDistanceUnit(DistanceUnit unit);

    DistanceUnit load();
}
