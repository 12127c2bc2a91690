package com.zenrania.changers.base

/**
 * A Fragment that can be expanded/collapsed.
 *
 */
abstract class ExpandableFragment : HiltFragment() {

    /**
     * An [ExpandableListener] to receive events about expansion and collapse.
     */
    var listener: ExpandableListener = NoOpExpandableListener()

    /**
     * Only delegates to super. The listener is not reset here, so it keeps whatever was assigned
     * when the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A listener that will be called when this Fragment expands or collapses.
     */
    interface ExpandableListener {
        /**
         * Called when the Fragment is supposed to be expanded. Does nothing by default.
         *
         * @param expandable the Fragment to expand
         */
        fun onExpand(expandable: ExpandableFragment) {
            // NoOp by default
        }

        /**
         * Called when the Fragment is supposed to be collapsed/destroyed.
         *
         * @param expandable the Fragment to collapse
         */
        fun onCollapse(expandable: ExpandableFragment)
    }

    /**
     * A NoOp implementation of [ExpandableListener].
     *
     * Used as the default value for [listener], so that its usage is always non-null.
     */
    class NoOpExpandableListener : ExpandableListener {
        /**
         * Both callbacks are overridden with empty bodies. With this default in place, callers can
         * invoke the listener without a null check and nothing happens.
         */
        override fun onExpand(expandable: ExpandableFragment) {
            // NoOp
        }

        override fun onCollapse(expandable: ExpandableFragment) {
            // NoOp
        }
    }
}
