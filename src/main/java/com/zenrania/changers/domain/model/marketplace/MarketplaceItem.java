package com.zenrania.changers.domain.model.marketplace;

import com.zenrania.changers.common.Identifiable;

/**
 * isOwned is a boxed Boolean unlike the other flags; unboxing a null result throws.
 */
public interface MarketplaceItem extends Identifiable {

    double getPrice();

    Boolean isOwned();

    String getDescription();

    String getTitle();

    boolean isAvailable();

    boolean isFree();
}
