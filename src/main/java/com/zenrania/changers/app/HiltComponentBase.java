/*
 * Abstract view-model level of the Hilt component chain, joining ViewModelComponent with the entry
 * point HiltViewModelFactory uses to reach view-model factories.
 */
package com.zenrania.changers.app;

public abstract class HiltComponentBase implements 
                                dagger.hilt.android.components.ViewModelComponent,
                                dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
                                dagger.hilt.internal.GeneratedComponent {
}
