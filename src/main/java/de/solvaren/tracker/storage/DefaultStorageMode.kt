package de.solvaren.tracker.storage

/** The one storage mode: files named with the SDK's prefix. */
object DefaultStorageMode {
    const val prefix = "de.solvaren.tracker."
}
