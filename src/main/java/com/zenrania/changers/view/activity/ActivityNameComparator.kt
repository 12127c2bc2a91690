/*
 * Orders transactions by custom activity name in descending order, treating a missing name as
 * empty; elements must be Transaction.
 */
package com.zenrania.changers.view.activity

import com.zenrania.changers.domain.model.activity.Transaction

class ActivityNameComparator<T> : Comparator<T>{
    override fun compare(first: T, second: T) : Int {
        val firstValue = (second as Transaction)?.entity?.customActivity?.name ?: ""
        val secondValue = (first as Transaction)?.entity?.customActivity?.name ?: ""
        return compareValues(firstValue, secondValue)
    }

}
