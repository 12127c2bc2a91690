/*
 * A dialog that asks the user to define their journeys before going on. When its view is created
 * it fills the title, message and both button labels from `translation`, then wires three buttons.
 * The close and cancel buttons dismiss the dialog and call `onDismiss`. The accept button
 * dismisses it and calls `onAccept`. A caller gets an instance from `create()` and can chain
 * `setListener` onto it.
 */
package com.zenrania.changers.view.undefinedjourneys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.format.ValueFormatter

class DefineJourneysDialog : UndefinedJourneyManualFragmentBase() {

    interface PromptListener {
        fun onAccept()
        fun onDismiss()
    }

    companion object {
        fun create(): DefineJourneysDialog {
            return DefineJourneysDialog()
        }
    }

    /**
     * Stays null until `setListener` is called. Every click handler uses a safe call, so without a
     * listener the buttons only dismiss the dialog.
     */
    private var listener: DefineJourneysDialog.PromptListener? = null

    /**
     * Returns the same instance so the call can be chained directly after `create()`.
     */
    fun setListener(listener: DefineJourneysDialog.PromptListener): DefineJourneysDialog {
        this.listener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.zenrania.changers.allianz.R.layout.dialog_definejourneys, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps look views up through `requireView()`, which throws before a view exists, so
        // they run here rather than in `onCreateView`. Texts are set before any button can be
        // tapped.
        populateTexts()
        bindButtonListeners()
    }

    private fun bindButtonListeners() {
        // `dismiss()` runs before the callback, so the listener is notified while the dialog is
        // already being dismissed.
        requireView().findViewById<StyleableImageButton>(R.id.prompt_defineJourneysFirst_closeButton).setOnClickListener {
            dismiss()
            listener?.onDismiss()
        }
        requireView().findViewById<StyleableButton>(R.id.prompt_defineJourneysFirst_acceptButton).setOnClickListener {
            dismiss()
            listener?.onAccept()
        }
        requireView().findViewById<StyleableButton>(R.id.prompt_defineJourneysFirst_cancel).setOnClickListener {
            dismiss()
            listener?.onDismiss()
        }
    }

    private fun populateTexts() {
        // When the fragment is not attached to a context, all four labels are left as the layout
        // defines them.
        if (context != null) {
            Sydalio.setText(
                    requireView().findViewById<StyleableTextView>(R.id.prompt_defineJourneysFirst_title),
                    translation.formatSingle(com.zenrania.changers.allianz.R.string.prompt_defineJourneysFirst_title)
            )
            Sydalio.setText(
                    requireView().findViewById<StyleableTextView>(R.id.prompt_defineJourneysFirst_message),
                    translation.formatSingle(com.zenrania.changers.allianz.R.string.prompt_defineJourneysFirst_text)
            )
            Sydalio.setText(
                    requireView().findViewById<StyleableButton>(R.id.prompt_defineJourneysFirst_acceptButton),
                    translation.formatSingle(com.zenrania.changers.allianz.R.string.action_define_journeys)
            )
            // Only the cancel label is passed through HTML parsing, so markup in that string is
            // rendered; the other three are set as plain text.
            Sydalio.setText(
                    requireView().findViewById<StyleableButton>(R.id.prompt_defineJourneysFirst_cancel),
                    ValueFormatter.parseHtml(translation.formatSingle(com.zenrania.changers.allianz.R.string.action_cancel))
            )

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
