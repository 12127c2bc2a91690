/*
 * Exposes one Boolean user preference through the Storage interface; read and load both return the
 * same stored flag, and write delegates to setEnabled.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences

class BooleanPrefsStorage(
    private val prefs: UserPreferences,
) : Storage<Boolean> {

    override fun read(): Boolean = load()

    override fun load(): Boolean = prefs.isCompactView

    /**
     * write adds no logic of its own, and setEnabled stays public so callers can set the value
     * without going through Storage.
     */
    override fun write(value: Boolean) = setEnabled(value)

    fun setEnabled(value: Boolean) {
        prefs.setOptedOutMetrics(value)
    }
}
