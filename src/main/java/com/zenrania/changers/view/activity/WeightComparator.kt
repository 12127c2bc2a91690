/*
 * Orders transactions by net CO2 in kilograms, smallest first; elements must be Transaction.
 */
package com.zenrania.changers.view.activity

import com.zenrania.changers.domain.model.activity.Transaction

class WeightComparator<T> : Comparator<T>{
    override fun compare(first: T, second: T) : Int {
        return compareValues((first as Transaction).getNetCO2().kg, (second as Transaction).getNetCO2().kg)
    }

}
