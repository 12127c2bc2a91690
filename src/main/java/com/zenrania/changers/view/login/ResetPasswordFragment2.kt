/*
 * Shows a reset-password screen that collects an email, checks it, and passes it to the hosting
 * Activity through the Listener callbacks. onAttach requires the host to implement Listener and
 * onDetach clears it, so the null-safe callback calls do nothing after detach. onViewCreated binds
 * the translated texts and then wires the editor, text-change and button listeners. Every helper
 * looks its views up again through requireView, so none of them may run before the view exists or
 * after it is destroyed. A valid submission shows the progress bar and calls resetPassword. The
 * overridden base-class hooks toggle the email field, the reset button and the progress bar.
 */
package com.zenrania.changers.view.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableTextInputLayout
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.ViewUtils2
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.view.shared.SimpleTextWatcher

class ResetPasswordFragment2 : BaseLoginFragment() {
    /**
     * Callbacks the host Activity must implement: resetPassword gets the email exactly as typed
     * once it passes validation, and cancel is sent from the cancel button.
     */
    interface Listener {
        fun resetPassword(email: String)
        fun cancel()
    }

    /**
     * Set in onAttach and cleared in onDetach, so a click that arrives while detached calls
     * nothing.
     */
    private var listener: Listener? = null

    /**
     * Clears any earlier error first, so a failed retry always shows the message again. Text that
     * is non-empty and passes ViewUtils2.isValidEmail shows progress and goes to the listener.
     * Empty or rejected text sets the error and makes no callback.
     */
    private fun submitEmail() {
        val emailLayout = requireView().findViewById<StyleableTextInputLayout>(R.id.fragment_resetPassword_emailLayout)
        emailLayout.error = null
        val emailInput = requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email)
        val email = emailInput.text.toString()

        if (!TextUtils.isEmpty(email) && ViewUtils2.isValidEmail(email)) {
            // Progress is shown before handing off, so the request is visibly in flight whatever
            // the listener does next.
            setProgressVisible(true)
            listener?.resetPassword(email)
        } else {
            emailLayout.error = Sydalio.getStringNoDefaultValue(this, R.string.register_email_invalid)
            // Focus goes back to the field so the user can correct the address directly.
            requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).requestFocus()
        }
    }

    private fun bindTexts() {
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_resetPassword_title), translation.getString(R.string.onboard_reset_password_title))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_resetPassword_message), translation.getString(R.string.rest_password_message))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.fragment_resetPassword_hint), translation.getString(R.string.register_email))
        Sydalio.setText(requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_resetButton), translation.getString(R.string.onboard_reset_password_send))
        // Only the cancel label goes through ValueFormatter.parseHtml, so markup in that
        // translation is rendered rather than shown as literal tags.
        Sydalio.setText(requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_cancel), ValueFormatter.parseHtml(translation.getString(R.string.action_cancel)))
    }

    private fun setupListeners() {
        requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Key-down events and IME actions other than done or IME_NULL (the action a hardware
            // Enter key reports) return false and are left to default handling. Returning true
            // marks the action as consumed after submitting.
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Ignore key presses; submit on release or on a "done" IME action
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    return false
                }
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
                    return false
                }
                submitEmail()
                return true
            }

        })
        requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).addTextChangedListener(object : SimpleTextWatcher() {
            // Any edit clears the error set by submitEmail, so the message goes away as soon as
            // the user starts correcting.
            override fun afterTextChanged(editable: Editable?) {
                val emailLayout = requireView().findViewById<StyleableTextInputLayout>(R.id.fragment_resetPassword_emailLayout)
                emailLayout.error = null
            }
        })

        requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    return false
                }
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
                    return false
                }
                submitEmail()
                return true
            }

        })
        requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_resetButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                submitEmail()
            }
        })
        requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.cancel()
            }
        })
    }

    /**
     * Disables both the field and the button, so the email can be neither changed nor resubmitted
     * until enableResetButton runs.
     */
    override fun disableResetButton() {
        requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).isEnabled = false
        requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_resetButton).isEnabled = false
    }

    override fun enableResetButton() {
        requireView().findViewById<StyleableEditText>(R.id.fragment_resetPassword_email).isEnabled = true
        requireView().findViewById<StyleableButton>(R.id.fragment_resetPassword_resetButton).isEnabled = true
    }

    override fun hideProgress() {
        // INVISIBLE keeps the bar's layout space, whereas setProgressVisible(false) uses GONE and
        // removes it from layout.
        requireView().findViewById<ProgressBar>(R.id.fragment_resetPassword_progress).visibility = View.INVISIBLE
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.fragment_resetPassword_progress).visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast with a RuntimeException naming the context when the host does not implement
        // Listener.
        if (context !is Listener) {
            throw RuntimeException("$context must implement Listener")
        }
        this.listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        ErrorReporter.register(context, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        setupListeners()
    }

    /**
     * Sets visibility at once, then fades alpha to 1 or 0 over the platform short animation time.
     * When the fade ends, it reapplies the same visibility.
     */
    fun setProgressVisible(show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        requireView().findViewById<ProgressBar>(R.id.fragment_resetPassword_progress).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<ProgressBar>(R.id.fragment_resetPassword_progress).animate()
                .setDuration(shortAnimTime)
                .alpha(if (show) 1f else 0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fragment may have been removed while the fade ran; without this
                        // check requireView would throw.
                        if (!isAdded) {
                            return
                        }

                        requireView().findViewById<ProgressBar>(R.id.fragment_resetPassword_progress).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
    }

    companion object {

        @JvmStatic
        fun newInstance(): ResetPasswordFragment2 {
            return ResetPasswordFragment2()
        }
    }
}
