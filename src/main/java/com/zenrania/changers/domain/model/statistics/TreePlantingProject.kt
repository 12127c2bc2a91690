/*
 * Describes a tree-planting project, with its partner, cost per unit and goal, and separate
 * progress figures for the organisation and the user.
 */
package com.zenrania.changers.domain.model.statistics

data class TreePlantingProject(
    val id: Long? = null,
    val type: String? = null,
    val name: String? = null,
    val website: String? = null,
    val description: String? = null,
    val treePlantingPartnerId: Long? = null,
    val costType: Int? = null,
    val costPerUnit: Double? = null,
    val goal: Double? = null,
    val organisation: TreePlantingProjectStats? = null,
    val user: TreePlantingProjectStats? = null
) {
    /**
     * Prints description only as its length, for example str(12), or str(0) when it is null.
     */
    override fun toString(): String {
        // trimMargin drops the blank first and last lines and everything up to each pipe, but it
        // keeps the trailing spaces after the commas.
        return """
                  |TreePlantingProject(
                  |id=$id, 
                  |type=$type,  
                  |name=$name, 
                  |website=$website, 
                  |description=str(${description?.length ?: 0}), 
                  |treePlantingPartnerId=$treePlantingPartnerId, 
                  |costType=$costType, 
                  |costPerUnit=$costPerUnit, 
                  |goal=$goal, 
                  |organisation=$organisation, 
                  |user=$user)
                  """.trimMargin()
    }
}
