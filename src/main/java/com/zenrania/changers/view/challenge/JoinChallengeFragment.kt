/*
 * Screen where the user enters credentials to join a challenge, with join and cancel buttons.
 * onViewCreated fills the texts, builds the OrganisationPresenter and wires the controls to it.
 * The text watcher keeps presenter.credentials in step with the field, the join button calls
 * submit and cancel calls onCancel. The presenter answers through the View2 object, which toggles
 * the controls, the progress bar and the field error, shows a confirmation dialog and passes
 * outcomes to the host's Listener. The host activity must implement Listener or attaching fails.
 */
package com.zenrania.changers.view.challenge

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.zenrania.changers.allianz.R
import com.zenrania.changers.base.team.OrganisationPresenter
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import kotlinx.android.synthetic.main.fragment_joinchallenge.*

class JoinChallengeFragment : ChallengeSubFragmentBase() {

    // Created in initPresenter during onViewCreated; any use before that throws
    // UninitializedPropertyAccessException, which is why bindClickListeners and onActivityCreated
    // run after it.
    private lateinit var presenter: OrganisationPresenter

    // The host activity, set in onAttach and cleared in onDetach, so presenter callbacks arriving
    // after detachment reach no one.
    private var listener: Listener? = null

    interface Listener {
        fun onCancelled()
        fun onChallengeJoined()
    }

    // Runs after onViewCreated, so presenter already exists here; credentials are seeded from the
    // field's current text because the text watcher only reports later edits.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onComplete()
        presenter.credentials = fragment_joinChallenge_credentialsEditText.text.toString()
    }

    // Fails fast with a RuntimeException when the hosting context does not implement Listener, so
    // listener is non-null for as long as the fragment is attached.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ChallengeSettingsNoTeamsFragment.Listener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_joinchallenge, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Order matters: bindClickListeners references presenter, so initPresenter must run before it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        initPresenter()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        fragment_joinChallenge_credentialsEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // A null editable is ignored, leaving the previous credentials in the presenter.
                if (editable == null) return
                presenter.credentials = editable.toString()
            }
        })

        fragment_joinChallenge_joinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.submit()
            }
        })

        fragment_joinChallenge_cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.onCancel()
            }
        })
    }

    private fun initPresenter() {
        presenter = OrganisationPresenter(object : OrganisationPresenter.View2 {
            override fun reportError() {
                // The isAdded checks skip view updates for presenter callbacks that arrive after
                // the fragment has left its activity; the safe calls also cover a view that is
                // already gone.
                if (!isAdded) return
                fragment_joinChallenge_credentialsLayout?.error = translation.formatSingle(R.string.profile_empty_field)
            }

            override fun showErrorMessage() {
                if (!isAdded) return
                fragment_joinChallenge_credentialsLayout?.error = translation.formatSingle(R.string.join_challenge_no_such_challenge_title)
            }

            // Re-enables the field and both buttons that disableSubmit turned off.
            override fun hideContent() {
                fragment_joinChallenge_joinButton.isEnabled = true
                fragment_joinChallenge_credentialsEditText.isEnabled = true
                fragment_joinChallenge_cancelButton.isEnabled = true
            }

            override fun showLoading() {
                if (!isAdded) return
                fragment_joinChallenge_progressBar?.visibility = View.VISIBLE
            }

            override fun showSuccess() {
                listener?.onCancelled()
            }

            // Shows a themed confirmation dialog with the given email inserted into the message;
            // requireContext throws IllegalStateException if the fragment is no longer attached.
            override fun navigateToCredentials(email: String) {
                val context: Context = requireContext()
                val builder = AlertDialog.Builder(
                        ContextThemeWrapper(context, R.style.AppTheme_AlertDialogStyle)
                )
                builder.setTitle(translation.formatSingle(R.string.org_confirmation_dialog_title))
                builder.setMessage(translation.formatWithUnit(R.string.org_confirmation_dialog_text, email))
                builder.setPositiveButton(translation.formatSingle(R.string.login_reset_password_open_mail), object : DialogInterface.OnClickListener {
                    // Opens the mail app, closes the dialog, then reports through showSuccess,
                    // which notifies the listener's onCancelled.
                    override fun onClick(di: DialogInterface, i: Int) {
                        openMailApp()
                        di.dismiss()

                        showSuccess()
                    }

                })
                builder.show()
            }

            override fun disableSubmit() {
                // Locks the field and both buttons while a submit is in progress; hideContent
                // reverses this.
                fragment_joinChallenge_joinButton.isEnabled = false
                fragment_joinChallenge_credentialsEditText.isEnabled = false
                fragment_joinChallenge_cancelButton.isEnabled = false
            }

            override fun showSubmitting() {
                if (!isAdded) return
                // Clears any error left from an earlier attempt.
                fragment_joinChallenge_credentialsLayout?.error = null
            }

            override fun hideLoading() {
                if (!isAdded) return
                fragment_joinChallenge_progressBar?.visibility = View.GONE
            }

            override fun showEmptyError() {
                listener?.onChallengeJoined()
            }
        })
    }

    private fun bindTexts() {
        context

        fragment_joinChallenge_credentialsEditText.hint = translation.formatSingle(R.string.join_challenge_company_email)
        fragment_joinChallenge_title.text = translation.formatSingle(R.string.challenge_settings_join_challenge_explanation)
        fragment_joinChallenge_message.text = translation.formatSingle(R.string.join_challenge_subtitle)
        fragment_joinChallenge_joinButton.text = translation.formatSingle(R.string.register_join_challenge_take_part_btn)
        // Passed through ValueFormatter.parseHtml instead of being set as plain text like the
        // other labels.
        fragment_joinChallenge_cancelButton.text = ValueFormatter.parseHtml(
                translation.formatSingle(R.string.register_join_challenge_no_tnx)
        )
        fragment_joinChallenge_disclaimer.text = translation.formatSingle(R.string.register_disclaimer)
    }

    private fun openMailApp() {
        // activity is null once the fragment is detached, in which case no mail app is opened.
        activity?.let {
            ViewUtils.openEmailApp(it)
        }
    }
}
