/*
 * Carries a resolved custom activity with a typed timeframe, weights and booleans, plus small
 * derived checks for QR code and editorial content. Identity rests on id alone: equals and
 * hashCode both use only it, so two specs with the same id match in sets and maps even when their
 * other fields differ.
 */
package com.zenrania.changers.domain.model.activity

import com.zenrania.changers.common.Identifiable
import com.zenrania.changers.domain.model.shared.Weight

class CustomActivitySpec(
    override val id: Long,
    val name: String,
    val categoryId: Long?,
    val customActivityCategory: CustomActivityCategory?,
    val default: Boolean,
    private val restricted: Boolean?,
    val enabled: Boolean,
    val featured: Boolean,
    val duration: Int,
    val maxQuantity: Int,
    val timeframe: CustomActivityTimeframe?,
    val recoins: Double,
    val editorial: String?,
    val co2Avoided: Weight?,
    val co2Emissions: Weight?,
    val order: Int?,
    val usesQrCode: Boolean?,
    val qrCode: String?,
    private val editable: Boolean?,
    private val tags: List<String>?,
    val completed: Boolean,
    val allowDuration: Boolean?
) : Identifiable {
    /**
     * Built from id, so id 42 gives "CustomActivitySpec42".
     */
    val uniqueEntityName: String
        get() = "CustomActivitySpec$id"

    fun hasQrCode(): Boolean {
        // A null usesQrCode counts as false, and a true flag with a null or blank code still
        // returns false.
        return usesQrCode == true && !qrCode.isNullOrBlank()
    }

    fun hasEditorial(): Boolean = !editorial.isNullOrBlank()

    override fun toString(): String {
        // trimMargin strips everything up to and including each leading pipe, so fields start
        // flush on their lines; the private fields are shown only here.
        return """CustomActivitySpec(
            |id=$id, name='$name', 
            |categoryId=$categoryId, 
            |CustomActivityCategory=$customActivityCategory, 
            |default=$default, 
            |restricted=$restricted, 
            |enabled=$enabled, 
            |featured=$featured, 
            |duration=$duration, 
            |maxQuantity=$maxQuantity, 
            |timeframe=$timeframe, 
            |recoins=$recoins, 
            |co2Avoided=$co2Avoided, 
            |co2Emissions=$co2Emissions, 
            |order=$order, 
            |usesQrCode=$usesQrCode, 
            |qrCode=$qrCode, 
            |editable=$editable, 
            |tags=$tags, 
            |completed=$completed, 
            |uniqueEntityName='$uniqueEntityName', 
            |hasQrCode=${hasQrCode()}
            |)""".trimMargin()
    }

    // Two specs are equal when their ids are equal.
    override fun equals(other: Any?): Boolean {
        // A null or non-spec argument casts to null, and the non-null id never equals null, so the
        // result is false.
        return id == (other as? CustomActivitySpec)?.id
    }

    override fun hashCode(): Int {
        // The Long product is cut to its low 32 bits, so id 3 gives 237; equal ids always give
        // equal hashes, as equals requires.
        return (id * 79).toInt()
    }
}
