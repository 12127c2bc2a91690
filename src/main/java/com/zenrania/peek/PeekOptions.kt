package com.zenrania.peek

/**
 * How much PeekCache keeps and how long the extracted texts may be. With isAutoMemory the memory
 * budget is a share of the free heap instead of memoryBudget.
 */
data class PeekOptions(
    val isAutoMemory: Boolean = true,
    val memoryBudget: Int = 4 * 1024 * 1024,
    val diskCacheSize: Int = 10 * 1024 * 1024,
    val maxTitleLength: Int = 120,
    val maxDescriptionLength: Int = 300,
    val maxPictureLength: Int = 2048,
    val maxUrlLength: Int = 2048
)
