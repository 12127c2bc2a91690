/*
 * Shows a password-reset confirmation for one email address and passes the user's choice to the
 * host activity. The email must come from newInstance, which puts it in the arguments that
 * onCreate reads back. onAttach requires the host to implement ResetPasswordListener; the close
 * and cancel buttons call cancel, and the reset button calls resetPassword with the stored email.
 * BaseLoginFragment drives the button-state and progress overrides. All view access goes through
 * synthetic properties, so those calls are valid only while the view exists.
 */
package com.zenrania.changers.view.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.fragment_logged_user_reset_password.*

class ResetPasswordFragment: BaseLoginFragment() {

  private lateinit var email: String
  private var listener: ResetPasswordListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host that does not implement the listener fails at attach time rather than on a later
    // click.
    if (context is ResetPasswordListener) {
      listener = context
    } else {
      throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    arguments?.also {
      // This throws if the arguments have no email; without any arguments, email stays
      // uninitialized and the reset click would throw instead.
      email = it.getString("email")!!
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_logged_user_reset_password, container, false)
  }

  override fun enableResetButton() {
    fragment_resetPassword_resetButton.isEnabled = true
  }

  override fun hideProgress() {
    // INVISIBLE rather than GONE keeps the progress view's space, so the layout does not shift.
    fragment_resetPassword_progress.visibility = View.INVISIBLE
  }

  override fun showProgress() {
    fragment_resetPassword_progress.visibility = View.VISIBLE
  }

  override fun disableResetButton() {
    fragment_resetPassword_resetButton.isEnabled = false
  }

  override fun onDetach() {
    super.onDetach()
    // Clearing the listener releases the host activity, and the click handlers' safe calls then do
    // nothing.
    listener = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Texts come from the inherited translation at runtime rather than from the layout, and the
    // message and cancel strings pass through parseHtml.
    applyLocalizedText()
    setupClickListeners()
  }

  private fun applyLocalizedText() {
    fragment_resetPassword_title.text = translation.formatSingle(R.string.change_password_title)
    fragment_resetPassword_message.text =
        ValueFormatter.parseHtml(translation.formatSingle(R.string.reset_password_message_authenticated))
    fragment_resetPassword_resetButton.text =
        translation.formatSingle(R.string.onboard_reset_password_send)
    fragment_resetPassword_cancel.text =
        ValueFormatter.parseHtml(translation.formatSingle(R.string.action_cancel))
  }

  private fun setupClickListeners() {
    fragment_resetPassword_close.setOnClickListener {
      listener?.cancel()
    }
    fragment_resetPassword_cancel.setOnClickListener {
      listener?.cancel()
    }
    fragment_resetPassword_resetButton.setOnClickListener {
      listener?.resetPassword(email)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  interface ResetPasswordListener {
    fun resetPassword(email: String)
    fun cancel()
  }

  companion object ResetPasswordFragmentCompanion {
    @JvmStatic
    fun newInstance(email: String) = ResetPasswordFragment()
        .apply {
          arguments = Bundle().apply {
            putString("email", email)
          }
        }
  }
}
