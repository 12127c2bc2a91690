/*
 * Shows a rate prompt with three choices, using localized button texts. When its view is created,
 * it sets the texts, wires the buttons and clears the stored counter in App.prefs that tracks
 * rate-prompt actions. Every choice closes the dialog. The stars button first tells listener,
 * "never" first sets App.prefs.neverRate, and "maybe later" only closes. Callers set listener
 * before the dialog is shown, and if it stays null the stars button just closes the dialog.
 */
package com.zenrania.changers.challenge.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject
import kotlinx.android.synthetic.main.dialog_rateus.*

class RateUsDialogFragment : ChallengeDialogBase() {
    companion object {
        fun create(): RateUsDialogFragment = RateUsDialogFragment()
    }

    interface Listener {
        fun onRateClicked()
    }

    // This must be injected before onViewCreated because bindButtonTexts reads it, and reading an
    // unset lateinit throws.
    @Inject lateinit var translation: Translator

    var listener: Listener? = null

    private fun bindRateButtons() {
        dialog_rateus_stars.setOnClickListener {
            listener?.onRateClicked()
            dismiss()
        }
        dialog_rateus_never.setOnClickListener {
            App.prefs.neverRate = true
            dismiss()
        }
        dialog_rateus_maybelater.setOnClickListener {
            dismiss()
        }
    }

    private fun bindButtonTexts(view: View) {
        // The translations are parsed as HTML, so markup in a string is rendered rather than shown
        // as text.
        dialog_rateus_maybelater.text = ValueFormatter.parseHtml(translation.formatSingle(R.string.maybelater))
        dialog_rateus_never.text = ValueFormatter.parseHtml(translation.formatSingle(R.string.never))
    }

    private fun resetRatePromptCounter() {
        App.prefs.rateActionsCounter = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rateus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both bind steps use synthetic view lookups, which need the inflated view, so they run
        // here and not in onCreateView.
        bindButtonTexts(view)
        bindRateButtons()
        // The counter is zeroed each time the prompt's view is created, whatever the user then
        // picks.
        resetRatePromptCounter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
