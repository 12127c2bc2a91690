/*
 * Supplies the UserPreferences dependency by building a PreferencesService from an Android
 * Context.
 */
package com.zenrania.changers.di

import android.content.Context
import com.zenrania.changers.data.local.prefs.UserPreferences
import com.zenrania.changers.preferences.PreferencesService
import javax.inject.Singleton

class ChangerModule {

    /**
     * The return type is the interface, so consumers see only UserPreferences.
     */
    @Singleton
    fun provideChangerRepository(
        context: Context
    ): UserPreferences = PreferencesService(context)
}
