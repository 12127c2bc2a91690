/*
 * Lets the user enter a new company email, checks its shape locally, and submits it through
 * EditProfile while a progress overlay is visible. onCreateView stores the binding that
 * onViewCreated then fills with translated texts and click handlers. The outcome reaches the host
 * only through listener.
 */
package com.zenrania.changers.view.kudos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.EditEmailBinding
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.EditProfile
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ValueFormatter
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class EditEmailFragment : EditEmailFragmentBase() {

  /**
   * Host callback: onSuccess after EditProfile reports success, onCancel from either the cancel or
   * the close button.
   */
  interface EditEmailListener {
    fun onSuccess()
    fun onCancel()
  }

  lateinit var binding: EditEmailBinding
  /**
   * Stays null unless the host sets it, and while null, success and cancel are silently dropped.
   */
  var listener: EditEmailListener? = null

  val emailPattern = Pattern.compile(".+@.+\\..+")

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ) = EditEmailBinding.inflate(inflater, container, false).run {
    // Assigned before returning root because onViewCreated and every handler read the lateinit
    // binding, which would throw if it were unset.
    binding = this
    root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    bindTexts()
    bindClickListeners()
  }

  private fun bindClickListeners() {
    binding.run {
      cancelButton.setOnClickListener {
        listener?.onCancel()
      }
      closeButton.setOnClickListener {
        listener?.onCancel()
      }
      sendButton.setOnClickListener {
        binding.run {
          val email = emailField.text.toString()
          if (emailPattern.matcher(email).matches()) {
            requestEmailChange(email)
          } else {
            ErrorReporter.showError(
                ErrorInfo(
                    translation.translate(R.string.companyemail_invalid_title),
                    translation.translate(R.string.companyemail_invalid_message)
                )
            )
          }
        }
      }
    }
  }

  /**
   * Every label is translated at bind time, and the message and cancel texts are passed through
   * ValueFormatter.parseHtml first.
   */
  private fun bindTexts() = binding.run {
    Sydalio.setText(titleText, translation.translate(R.string.edit_email_title))
    Sydalio.setText(messageText, ValueFormatter.parseHtml(
        translation.translate(R.string.rest_email_message)
    ))
    Sydalio.setHint(emailField, translation.translate(R.string.email_sample))
    Sydalio.setText(sendButton, translation.translate(R.string.onboard_reset_password_send))
    Sydalio.setText(cancelButton, ValueFormatter.parseHtml(
        translation.translate(R.string.action_cancel)
    ))
    Sydalio.setText(labelText, translation.translate(R.string.new_email))
  }

  /**
   * Shows the progress overlay, then passes the email to EditProfile as companyEmail. Both
   * callbacks hide the overlay again. Success notifies the listener, and failure shows the same
   * invalid-email title and message as the local check.
   */
  private fun requestEmailChange(email: String) {
    binding.progressBarBinding.root.visibility = View.VISIBLE
    EditProfile(
        object : EditProfile.Callback {
          override fun onSuccess(profile: Profile) {
            binding.progressBarBinding.root.visibility = View.GONE
            listener?.onSuccess()
          }

          override fun onError(throwable: Throwable) {
            binding.progressBarBinding.root.visibility = View.GONE
            ErrorReporter.showError(
                ErrorInfo(
                    translation.translate(R.string.companyemail_invalid_title),
                    translation.translate(R.string.companyemail_invalid_message)
                )
            )
          }
        },
        CoroutineScope(Dispatchers.IO),
        lifecycleScope,
        RepositoryProvider.instance.provideUserRepository(),
        RepositoryProvider.instance.provideGroupRepository(),
        companyEmail = email
    ).perform()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
