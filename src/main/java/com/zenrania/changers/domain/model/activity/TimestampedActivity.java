/*
 * Identifiable activity that also exposes its creation timestamp as a String.
 */
package com.zenrania.changers.domain.model.activity;

import com.zenrania.changers.common.Identifiable;

public interface TimestampedActivity extends Identifiable {
    String getCreatedAt();
}
