/*
 * Shows the passphrase step of onboarding and hands its input widgets to
 * JoinChallengeBaseFragment. onCreateView inflates fragment_passphrase, and onViewCreated looks up
 * every view before calling the base class. The base class reaches the edit text, input layout,
 * submit button and progress view through the overridden getters. bindViews fills the labels with
 * translated strings, and the message string is parsed as HTML.
 */
package com.zenrania.changers.presentation.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.onboarding.JoinChallengeBaseFragment
import com.zenrania.commonclient.flow.ui.OnboardingView
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.onboarding.ActivityLauncher
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class PassphraseFragment : JoinChallengeBaseFragment(), OnboardingView {
    /**
     * Views
     */
    private var welcomeView: TextView? = null
    /**
     * The lateinit views are assigned only in findViews, and reading one earlier throws
     * UninitializedPropertyAccessException. The nullable views are optional, because findViewById
     * returns null when the layout has no such id.
     */
    private lateinit var message: TextView
    private var hintView: TextView? = null
    private var footerView: TextView? = null
    private lateinit var input: TextInputEditText
    private lateinit var inputLayout: TextInputLayout
    private lateinit var continueButton: Button
    private lateinit var progressBar: View
    private lateinit var passphraseContainer: View

    /**
     * Content
     */
    override fun getRouteInfo(): ActivityLauncher = PassphraseActivity

    /**
     * View logic
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
        : View? = inflater.inflate(R.layout.fragment_passphrase, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // findViews must run before super.onViewCreated. Otherwise any use the base class makes of
        // the getters or bindViews during its setup would hit unassigned lateinit views.
        findViews(view)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Valid only after onViewCreated has run findViews.
     */
    override fun getEditText(): TextInputEditText = input

    override fun getInputLayout(): TextInputLayout = inputLayout

    override fun getSubmitButton(): Button = continueButton

    override fun getProgressView(): View = progressBar

    /**
     * The welcome, hint and footer views are optional, so each is set only when present, while the
     * message and button are required. Each string comes from getTranslation() and is applied
     * through Sydalio.setText.
     */
    override fun bindViews() {
        welcomeView?.let {
            Sydalio.setText(it, getTranslation().getString(R.string.passphrase_welcome))
        }
        // The message string is converted with ValueFormatter.parseHtml so that markup in the
        // translation shows as formatting rather than literal tags.
        Sydalio.setText(message, ValueFormatter.parseHtml(getTranslation().getString(R.string.passphrase_message)))
        Sydalio.setText(continueButton, getTranslation().getString(R.string.passphrase_continue_button))
        hintView?.let {
            Sydalio.setText(it, getTranslation().getString(R.string.passphrase_hint))
        }
        footerView?.let {
            Sydalio.setText(it, getTranslation().getString(R.string.passphrase_footer))
        }
    }

    /**
     * Binds each property to its id in the inflated layout. For the nullable views a missing id
     * leaves the property null, which bindViews then skips.
     */
    private fun findViews(view: View) {
        footerView = view.findViewById(R.id.passphrase_footer)

        passphraseContainer = view.findViewById(R.id.passphrase_container)
        input = view.findViewById(R.id.passphrase_input)
        message = view.findViewById(R.id.passphrase_message)
        continueButton = view.findViewById(R.id.passphrase_continue)
        inputLayout = view.findViewById(R.id.passphrase_input_layout)
        welcomeView = view.findViewById(R.id.passphrase_welcome)
        progressBar = view.findViewById(R.id.passphrase_progressBar)
        hintView = view.findViewById(R.id.passphrase_hint)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
