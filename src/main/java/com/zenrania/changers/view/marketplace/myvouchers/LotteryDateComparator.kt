/*
 * Comparator that casts each element to a lottery-and-purchases pair, so other element types fail
 * when compared.
 */
package com.zenrania.changers.view.marketplace.myvouchers

import com.zenrania.changers.domain.model.marketplace.Lottery
import com.zenrania.changers.domain.model.marketplace.PurchasedLottery

// Orders lottery pairs by end date, latest first
class LotteryDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Null end dates sort last.
        return compareValues((b as Pair<Lottery, List<PurchasedLottery>>).first.endDate, (a as Pair<Lottery, List<PurchasedLottery>>).first.endDate)
    }

}
