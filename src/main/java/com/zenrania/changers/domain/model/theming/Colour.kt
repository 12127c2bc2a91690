/*
 * Represents a colour as one packed 32-bit ARGB int, with alpha in the top byte, then red, green
 * and blue. The companion parses hex strings of 3, 6 or 8 digits, with or without a leading '#',
 * into that packing. Each instance splits the int back into channel fields, scales alpha, tests
 * lightness and prints hex. Equality and hashing use only the packed int.
 */
package com.zenrania.changers.domain.model.theming

class Colour(val asInt: Int) {
    companion object {
        private val BLACK = Colour(0L)
        fun getBLACK() = BLACK

        // The names some callers parse by.
        fun fromHex(colHexa: String): Colour = parse(colHexa)
        fun fromString(colHexa: String): Colour = parse(colHexa)

        /**
         * Strings of any other length keep the defaults and give opaque black. A non-hex digit
         * makes toLong throw NumberFormatException. Eight digits are read as RRGGBBAA, with alpha
         * last.
         */
        fun parse(colHexa: String): Colour {
            if (colHexa.startsWith("#")) {
                return parse(colHexa.removePrefix("#"))
            }

            var alpha: Long = 255
            var red: Long = 0
            var green: Long = 0
            var blue: Long = 0

            when {
                colHexa.length == 3 -> {
                    val redStr: String = colHexa.subSequence(0, 1).repeat(2)
                    val greenStr: String = colHexa.subSequence(1, 2).repeat(2)
                    val blueStr: String = colHexa.subSequence(2, 3).repeat(2)
                    red = redStr.toLong(16)
                    green = greenStr.toLong(16)
                    blue = blueStr.toLong(16)
                }
                colHexa.length == 6 -> {
                    val redStr: String = colHexa.subSequence(0, 2).toString()
                    val greenStr: String = colHexa.subSequence(2, 4).toString()
                    val blueStr: String = colHexa.subSequence(4, 6).toString()
                    red = redStr.toLong(16)
                    green = greenStr.toLong(16)
                    blue = blueStr.toLong(16)
                }
                colHexa.length == 8 -> {
                    val redStr: String = colHexa.subSequence(0, 2).toString()
                    val greenStr: String = colHexa.subSequence(2, 4).toString()
                    val blueStr: String = colHexa.subSequence(4, 6).toString()
                    val alphaStr: String = colHexa.subSequence(6, 8).toString()
                    red = redStr.toLong(16)
                    green = greenStr.toLong(16)
                    blue = blueStr.toLong(16)
                    alpha = alphaStr.toLong(16)
                }
            }

            // Shifting in Long and then calling toInt keeps the low 32 bits, so 'ff0000' gives
            // 0xFFFF0000, which as an Int is -65536.
            val int = (alpha shl 24 or (red shl 16) or (green shl 8) or blue).toInt()
            return Colour(int)
        }
    }
    /**
     * toInt keeps the low 32 bits, so 0xFFFF0000L packs the same as the Int -65536.
     */
    constructor(long: Long): this(long.toInt())


    /**
     * The mask applied after toLong keeps only bits 24 to 31, so alpha lands in 0..255 even when
     * asInt is negative.
     */
    val alpha: Int = ((asInt.toLong() and 0xff000000L) shr 24).toInt()
    private val red: Int = (0x00ff0000 and asInt) shr 16
    private val green: Int = (0x0000ff00 and asInt) shr 8
    private val blue: Int = 0x000000ff and asInt

    /**
     * Multiplies the current alpha rather than replacing it, truncating the result: alpha 255 with
     * 0.5 gives 127.
     */
    fun withAlpha(newAlpha: Double): Colour {
        val wA = (newAlpha * alpha).toInt()
        return Colour((blue or (green shl 8) or (red shl 16) or (wA shl 24)))
    }


    override fun toString(): String {
        // Prints the int as unsigned, in ARGB order and without zero padding, so opaque red prints
        // as '#ffff0000'.
        return "#" + asInt.toUInt().toString(16)
    }

    // Perceived brightness above half
    val isLight: Boolean = (red * 0.299 + green * 0.587 + blue * 0.114) / 255 > 0.5

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Colour) return false
        if (asInt != other.asInt) return false
        return true
    }

    override fun hashCode(): Int {
        return asInt
    }


}
