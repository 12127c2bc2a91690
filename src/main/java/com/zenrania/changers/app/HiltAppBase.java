/*
 * Abstract activity-retained level of the Hilt component chain, exposing the builder entry point
 * for activity components such as AppViewContracts and the retained-lifecycle entry point.
 */
package com.zenrania.changers.app;

public abstract class HiltAppBase implements dagger.hilt.android.components.ActivityRetainedComponent, 
                                        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
                                        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
                                        dagger.hilt.internal.GeneratedComponent {
}
