/*
 * Tracks whether a panel is expanded and pushes every change to its PanelView, always animated;
 * toggle flips the flag, while expand and collapse set it directly.
 */
package com.zenrania.changers.view.manualentry

import com.zenrania.changers.domain.model.tracking.TransactionType

class PanelToggler(private val view: PanelView) {

    private var expanded = false

    interface PanelView {
        fun collapse(animate: Boolean)
        fun expand(animate: Boolean)

        interface SelectionListener {
            fun onTypeSelected(type: TransactionType)
            fun onSelectionCleared()
        }
    }

    fun toggle() {
        if (expanded) collapse() else expand()
    }

    fun expand() {
        expanded = true
        applyState()
    }

    fun collapse() {
        expanded = false
        applyState()
    }

    /**
     * Runs on every call, even if the flag did not change, so a repeated expand calls
     * view.expand(true) again.
     */
    private fun applyState() {
        if (expanded) view.expand(true)
        else view.collapse(true)
    }
}
