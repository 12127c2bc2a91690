package com.zenrania.changers.view.undefinedjourneys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrania.changers.allianz.R

/**
 * The overlay that explains the undefined-journeys list. UndefinedListActivity adds it over the
 * list (once on its own, again from the info menu item) and removes it when it reports onClose.
 */
class UndefinedTutorialFragment : UndefinedJourneyAuxFragmentBase() {

    interface OnCloseListener {
        fun onClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_undefined_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.fragment_undefinedTutorial_close).setOnClickListener {
            (activity as? OnCloseListener)?.onClose()
        }
    }
}
