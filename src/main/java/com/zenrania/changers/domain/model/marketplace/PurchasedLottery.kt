/*
 * Records a purchased lottery entry: its code, archive flag, purchase time and lottery id.
 */
package com.zenrania.changers.domain.model.marketplace

import com.zenrania.changers.common.Identifiable

data class PurchasedLottery(
    override val id: Long,
    val code: String,
    val archived: Boolean,
    val purchasedAt: String,
    val lotteryId: Long
) : Identifiable
