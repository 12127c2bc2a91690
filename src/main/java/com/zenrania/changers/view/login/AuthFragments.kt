/*
 * Shows a confirmation dialog after a password reset, a password change or an email change, and
 * picks its title and message from a type passed in the fragment arguments. The factory stores the
 * enum ordinal under the "TYPE" key. onViewCreated reads it back, fills the texts from the
 * injected translator and then wires the two buttons, in that order, because the texts depend on
 * the type. One button tries to open a mail app and shows a toast when none exists; the other
 * finishes the host activity.
 */
package com.zenrania.changers.view.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import javax.inject.Inject

class AuthFragments : BaseFlowDialogFragment() {
	/**
	 * This is lateinit and filled by injection, and both applyTexts and openEmailApp read it, so
	 * injection must complete before the view is created.
	 */
	@Inject
    lateinit var translation: Translator

    /**
     * Only the ordinal travels in the arguments, so reordering or inserting constants changes
     * which screen a stored argument maps to.
     */
    enum class FragmentType {
        RESET_PASSWORD,
        CHANGE_PASSWORD,
        CHANGE_EMAIL
    }

    /**
     * This is assigned only by readType, so reading it before onViewCreated throws because the
     * property is lateinit.
     */
    private lateinit var type: FragmentType

    companion object ResetFormFactory {
        /**
         * The enum is stored as an Int, so CHANGE_EMAIL is saved as 2 and readType maps 2 back to
         * CHANGE_EMAIL.
         */
        fun newInstance(type: FragmentType): AuthFragments {
            return AuthFragments().apply {
                    arguments = Bundle().apply {
                        putInt("TYPE", type.ordinal)
                    }
            }
        }
    }

    private fun readType() {
        // With no arguments the type falls back to RESET_PASSWORD, and a bundle that lacks the key
        // yields 0 from getInt, which also maps to RESET_PASSWORD; an ordinal outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        type = arguments?.getInt("TYPE")?.let { FragmentType.values()[it] } ?: FragmentType.RESET_PASSWORD
    }

    private fun applyTexts() {
        val activity: FragmentActivity? = lifecycleActivity

        // No text is set while the fragment has no host activity.
        activity?.let {
            when (type) {
                FragmentType.RESET_PASSWORD -> {
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_title) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.onboard_reset_password_title))
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_message) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.onboard_reset_password_subtitle))
                }
                FragmentType.CHANGE_PASSWORD -> {
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_title) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.change_password_title))
                    // The password-change screen shares the reset-password subtitle as its
                    // message.
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_message) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.onboard_reset_password_subtitle))
                }
                FragmentType.CHANGE_EMAIL -> {
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_title) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.edit_email_title))
                    Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_message) as StyleableTextView, translation.formatSingle(com.zenrania.changers.allianz.R.string.email_confirmation_sent))
                }
            }
            // The open-mail button and the done link read the same strings for every type.
            Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_button) as StyleableButton, translation.formatSingle(com.zenrania.changers.allianz.R.string.login_reset_password_open_mail))
            // The done text is parsed as HTML before it is set, so markup in the translated string
            // renders.
            Sydalio.setText(requireView().findViewById(R.id.fragment_resetEmailSent_doneLink) as StyleableButton, ValueFormatter.instance.parseHtml(translation.formatSingle(com.zenrania.changers.allianz.R.string.done)))
        }
    }

    private fun setupButtons() {
        (requireView().findViewById(R.id.fragment_resetEmailSent_button) as StyleableButton).setOnClickListener { openEmailApp() }
        (requireView().findViewById(R.id.fragment_resetEmailSent_doneLink) as StyleableButton).setOnClickListener {
            // Finishing the host activity closes the whole screen, not just this fragment.
            val activity = lifecycleActivity
            activity?.finish()
        }
    }

    fun openEmailApp() {
        // ACTION_MAIN with CATEGORY_APP_EMAIL launches a mail app's main entry, and NEW_TASK
        // starts it in its own task rather than on top of this one.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_APP_EMAIL)

        try {
            val activity = lifecycleActivity
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val activity = lifecycleActivity
            Toast.makeText(activity, translation.formatSingle(com.zenrania.changers.allianz.R.string.no_email_app), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.zenrania.changers.allianz.R.layout.fragment_reset_email_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before applyTexts, which switches on the lateinit type.
        readType()
        applyTexts()
        setupButtons()
    }
}
