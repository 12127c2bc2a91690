/*
 * Dagger module that provides one Translator for the whole component, a ResourceStringProvider
 * built from the injected Context and the fixed key "allianz".
 */
package com.zenrania.changers.di2

import android.content.Context
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class CommonClientModule {

    @Singleton
    @Provides
    fun provideTranslation(context: Context): Translator =
            ResourceStringProvider(context, "allianz")
}
