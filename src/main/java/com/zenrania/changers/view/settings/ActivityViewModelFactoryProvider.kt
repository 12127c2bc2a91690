/*
 * Returns the host activity's default ViewModel factory when invoked; requireActivity throws if
 * the fragment is unattached.
 */
package com.zenrania.changers.view.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
