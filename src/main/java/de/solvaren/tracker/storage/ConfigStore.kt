package de.solvaren.tracker.storage

/** Where the tracker keeps its files, by storage mode. */
class ConfigStore(private val mode: DefaultStorageMode) {
    val keyFileName: String get() = mode.prefix + "db.key"
}
