/*
 * Exposes a boolean flag backed only by user preferences. read and load both return
 * prefs.isAdsOptOut, while write stores the flag in prefs.isPrivacyAccepted.
 */
package com.zenrania.changers.data.repository.settings

import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.local.prefs.UserPreferences

class SolvaRenFlagRepository(
    private val prefs: UserPreferences
) : Storage<Boolean> {

    override fun read(): Boolean {
        return load()
    }

    override fun load(): Boolean {
        return prefs.isAdsOptOut
    }

    override fun write(flag: Boolean) {
        prefs.isPrivacyAccepted = flag
    }
}
