/*
 * Turns numbers into display strings with three shared DecimalFormat patterns, all using grouping
 * separators from the default locale. formatDouble and formatFloat pick the pattern by range,
 * while the other public methods apply one pattern directly, widening Int, Long and Float first.
 */
package com.zenrania.commonclient.format

import java.text.DecimalFormat

//Formats a number depending on its value:
//zero and numbers from 1000 up show no decimals, numbers between zero and one show two
//digits after the decimal point and all other numbers show one.
object NumberFormatter {
    val instance: NumberFormatter get() = this


    private val oneDecimalFormatter = DecimalFormat("#,##0.0")
    private val twoDecimalFormatter = DecimalFormat("#,##0.00")
    private val noDecimalFormatter = DecimalFormat("#,##0")

    fun formatDouble(value: Double): String {
        return when {
            value > 0.0 && value < 1.0 -> formatTwoDecimals(value)
            value == 0.0 -> formatWhole(value)
            // Negatives land here too, so -3 prints as "-3.0", and NaN, which fails every
            // comparison above, also lands here. In an English locale 12.34 gives "12.3", 0.456
            // gives "0.46" and 1234.6 gives "1,235".
            !(value >= 1000) -> formatOneDecimal(value)
            else -> formatWhole(value)
        }
    }

    fun formatFloat(value: Float): String {
        return when {
            value > 0.0f && value < 1.0f -> formatTwoDecimalsFloat(value)
            value == 0.0f -> formatWholeFloat(value)
            !(value >= 1000) -> formatOneDecimalFloat(value)
            else -> formatWholeFloat(value)
        }
    }

    /**
     * DecimalFormat rounds half-even by default, so 2.5 formats as "2" and 3.5 as "4".
     */
    fun formatWhole(value: Double): String {
        return noDecimalFormatter.format(value)
    }

    fun formatWholeFloat(value: Float): String {
        return noDecimalFormatter.format(value.toDouble())
    }

    fun formatWholeInt(value: Int): String {
        return noDecimalFormatter.format(value.toLong())
    }

    fun formatWholeLong(value: Long): String {
        return noDecimalFormatter.format(value)
    }

    private fun formatOneDecimal(value: Double): String {
        return oneDecimalFormatter.format(value)
    }

    private fun formatOneDecimalFloat(value: Float): String {
        return oneDecimalFormatter.format(value.toDouble())
    }

    fun formatTwoDecimals(value: Double): String {
        return twoDecimalFormatter.format(value)
    }

    fun formatTwoDecimalsFloat(value: Float): String {
        return twoDecimalFormatter.format(value.toDouble())
    }
}
