/*
 * Records a purchased voucher code with its optional CO2 figure, expiry and display details.
 */
package com.zenrania.changers.domain.model.marketplace

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Weight

data class PurchasedVoucher(
    override val id: Long,
    val code: String,
    val archived: Boolean,
    val purchasedAt: String,
    val voucherId: Long,
    val co2Avoided: Weight?,
    val displayFormat: Int?,
    val expiresAt: String?,
    val qrCode: String?
) : Identifiable {
    companion object {
        private const val CODE = 1
        private const val QR_CODE = 2
    }

    /**
     * True only when displayFormat is 2 and qrCode has visible text; a format of 1, a null format
     * or a blank code gives false.
     */
    fun hasValidQrCode(): Boolean = displayFormat == QR_CODE && !qrCode.isNullOrBlank()
}
