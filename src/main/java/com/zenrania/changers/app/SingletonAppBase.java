/*
 * Root @Singleton level of the chain: it implements the AppInjector contract HiltApplication casts
 * to, and it exposes the builder for activity-retained components such as HiltAppBase.
 */
package com.zenrania.changers.app;

import javax.inject.Singleton;

@Singleton
public abstract class SingletonAppBase implements AppInjector, 
                                        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
                                        dagger.hilt.internal.GeneratedComponent  {
}
