package com.zenrania.changers.domain.model.marketplace

import com.zenrania.changers.common.Identifiable

/**
 * isOwned is a boxed Boolean unlike the other flags; unboxing a null result throws.
 * The offers carry it as `enabled` and their price as `recoins` (the stores write isOwned under
 * ENABLED and price under RECOINS).
 */
interface MarketplaceItem : Identifiable {

    val enabled: Boolean?

    val recoins: Double

    val image: String?

    val price: Double
        get() = recoins

    val isOwned: Boolean?
        get() = enabled

    val description: String?

    val title: String

    val isAvailable: Boolean

    val isFree: Boolean
}
