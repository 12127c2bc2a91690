/*
 * Asks the user for a company email address and saves it to the profile. On start it reads the
 * profile without forcing a refresh, fills the input with any stored address and hides the loading
 * view. A text watcher shows the confirm button only while the input matches a rough email
 * pattern. Confirming sends the typed address through EditProfile. On success the listener is told
 * the profile was saved, and on any error an invalid-email message is shown. Skip, close and back
 * only forward to the listener, and the onboarding argument hides the close button.
 */
package com.zenrania.changers.view.kudos

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.EditProfile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import kotlinx.android.synthetic.main.company_email_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.regex.Pattern

/**
 * Views are bound in onViewCreated and filled from the profile in onStart. That order ensures the
 * text watcher is already attached when data arrives.
 */
class KudosEmailFragment : KudosEmailFragmentBase() {
    interface KudosEmailListener {
        fun onSkip()
        fun onBackToOrganisation()
        fun onProfileSaved()
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(onboarding: Boolean = false): KudosEmailFragment {
            val f = KudosEmailFragment()
            val args = Bundle()
            args.putBoolean("onboarding", onboarding)
            f.arguments = args
            return f
        }
    }

    /**
     * All navigation is delegated to this listener through null-safe calls, so taps do nothing
     * while it is unset.
     */
    var listener: KudosEmailListener? = null
    // rough e-mail shape check used to enable the confirm button
    private val emailPattern: Pattern = Pattern.compile(".+@.+\\..+")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.company_email_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A missing company email becomes an empty string, so the input is cleared instead of left
        // with old text. The loading view is hidden only here, so it stays up until a profile
        // arrives.
        val callback = FunctionReadCallback<Profile> { profile ->
            Sydalio.setText(kudos_email_input, profile.user.companyEmail ?: "")
            kudos_email_loading.visibility = View.GONE
        }
        // The result is delivered on viewLifecycleOwner's scope because the callback touches
        // views. That scope is tied to the view rather than to the fragment.
        ReadProfile(
                callback = callback,
                backgroundScope = CoroutineScope(Dispatchers.IO),
                mainScope = viewLifecycleOwner.lifecycleScope,
                repository = RepositoryProvider.instance.provideUserRepository(),
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl,
                forceRefresh = false
        ).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument counts as false, which keeps the close button shown.
        if (arguments?.getBoolean("onboarding", false) == true) {
            // hide when in onboarding flow
            kudos_email_close.visibility = View.INVISIBLE
        }
        bindTexts()
        setupListeners()
    }

    private fun bindTexts() {
        Sydalio.setText(kudos_email_title, stringProvider.getString(R.string.kudos_email_title))
        Sydalio.setText(kudos_email_organisationEntityHint, stringProvider.getString(R.string.kudos_email_input_label))
        Sydalio.setText(kudos_email_message, stringProvider.getString(R.string.kudos_email_message))
        Sydalio.setText(kudos_email_confirmButton, stringProvider.getString(R.string.challenge_settings_continue_btn))
        Sydalio.setText(kudos_email_backToOrganisationDetailsButton, ValueFormatter.parseHtml(stringProvider.getString(R.string.kudos_email_back)))
        Sydalio.setText(kudos_email_skipButton, ValueFormatter.parseHtml(stringProvider.getString(R.string.thanks_not_now)))
    }

    private fun updateConfirmButton(editable: Editable?) {
        val matcher = emailPattern.matcher(editable.toString())
        // INVISIBLE keeps the button's layout space, so the screen does not shift while the user
        // types.
        kudos_email_confirmButton.visibility = if (matcher.matches()) View.VISIBLE else View.INVISIBLE
    }

    private fun setupListeners() {
        kudos_email_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateConfirmButton(editable)
            }
        })
        kudos_email_skipButton.setOnClickListener { listener?.onSkip() }
        // The close button uses onSkip, so closing is reported the same way as the skip button.
        kudos_email_close.setOnClickListener { listener?.onSkip() }
        kudos_email_backToOrganisationDetailsButton.setOnClickListener { listener?.onBackToOrganisation() }
        kudos_email_confirmButton.setOnClickListener {
            submitProfile()
        }
    }

    private fun submitProfile() {
        val editCallback = object : EditProfile.Callback {
            // Any throwable is shown as the same invalid-company-email message. The throwable
            // itself is not reported or shown.
            override fun onError(throwable: Throwable) {
                kudos_email_progressBar.visibility = View.GONE
                ErrorReporter.instance.showError(
                        error = ErrorInfo(message = stringProvider.getString(R.string.companyemail_invalid_title),
                                details = stringProvider.getString(R.string.companyemail_invalid_message))
                )
            }

            // The listener is notified before the log line, and the log text includes the whole
            // saved profile.
            override fun onSuccess(profile: Profile) {
                kudos_email_progressBar.visibility = View.GONE
                listener?.onProfileSaved()
                ChangersLogger.logMessage(KudosEmailFragment::class.simpleName, "SUCCESS: $profile")
            }
        }
        // The address is read at tap time without trimming. The confirm button can only be tapped
        // after the pattern has matched.
        val email = kudos_email_input.text.toString()
        // The request changes only the company email. The callbacks run on the fragment's
        // lifecycleScope, which is not tied to the view.
        EditProfile(callback = editCallback,
                executor = CoroutineScope(Dispatchers.IO),
                mainThread = lifecycleScope,
                repository = RepositoryProvider.instance.provideUserRepository(),
                userStatisticsRepository = RepositoryProvider.instance.provideGroupRepository(),
                companyEmail = email
               ).perform()
    }
}
