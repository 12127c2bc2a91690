/*
 * Returns the host activity's ViewModelStore when invoked, so ViewModels resolved through it live
 * at activity scope; throws if the fragment is unattached.
 */
package com.zenrania.changers.view.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
