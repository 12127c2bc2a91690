/*
 * Orders transactions by net CO2 in kilograms, largest first; elements must be Transaction.
 */
package com.zenrania.changers.view.activity

import com.zenrania.changers.domain.model.activity.Transaction

class WeightDescendingComparator<T> : Comparator<T>{
    override fun compare(first: T, second: T) : Int {
        return compareValues((second as Transaction).getNetCO2().kg, (first as Transaction).getNetCO2().kg)
    }

}
