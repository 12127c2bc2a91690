package com.zenrania.changers.base

import com.zenrania.commonclient.network.Translator
import java.lang.ref.WeakReference

/**
 * Base "Presenter" for MVP architecture. Holds "weak" reference to a view it presents.
 *
 */
abstract class WeakViewPresenter<V : WeakViewPresenter.WeakView>(
    protected val viewReference: WeakReference<V>,
    protected val translation: Translator
) {

    /**
     * Protected field to access "strong" reference to view. Read from [viewReference] on each
     * access, so it is null once the view has been cleared.
     */
    protected val view: V?
        get() = viewReference.get()

    /**
     * Lifecycle hooks with empty bodies, so subclasses override only the ones they need and need
     * not call super.
     */
    open fun onStart() {
        // no-op in base class
    }

    /**
     * Empty in the base class; overriding without calling super loses nothing.
     */
    open fun onStop() {
        // no-op in base class
    }

    open fun onDestroy() {
        // no-op in base class
    }

    /**
     * Base "View" for MVP architecture. Has no functionality and is used as marker
     * interface.
     */
    interface WeakView
}
