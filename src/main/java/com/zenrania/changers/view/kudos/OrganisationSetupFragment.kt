/*
 * Shows the user's organisation entity, organisation area and email in fields and passes button
 * presses to an OrganisationSetupListener set by the host. Views are inflated in onCreateView, and
 * labels and click handlers are bound in onViewCreated. The profile is read in onStart, so each
 * restart reloads the values. The running read is tracked in loadJob; a new read cancels it before
 * starting, and onDestroyView cancels it along with the view.
 */
package com.zenrania.changers.view.kudos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zenrania.changers.R
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextInputLayout
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class OrganisationSetupFragment : OrganisationSetupFragmentBase() {

    interface OrganisationSetupListener {
        fun onConfirm()

        fun onEdit()

        fun onEmailClick()
    }

    var listener: OrganisationSetupListener? = null

    /**
     * Job shared by both coroutine scopes of the current profile read; it is null before the first
     * load and after the view is destroyed.
     */
    private var loadJob: Job? = null

    private fun loadProfile() {
        // The loading overlay stays visible until the read callback hides it at its end.
        requireView().findViewById<FrameLayout>(R.id.organisationsetup_loading).visibility = View.VISIBLE
        // Cancels an earlier read that is still running so it does not carry on next to the new
        // one.
        loadJob?.cancel()
        val job = Job()
        loadJob = job
        // The main and IO scopes are both built on the same Job, so cancelling loadJob cancels
        // coroutines launched in either one.
        ReadProfile(FunctionReadCallback {
            // A user with no organisation entity, or an entity without a name, sees the translated
            // not-available symbol instead.
            requireView().findViewById<StyleableEditText>(R.id.organisationsetup_organisationEntitySpinner).setText(it.user.organisationEntity?.name?: translations().getValue(R.string.value_not_available_symbol))
            // With no area, both the area field and its hint label are removed from the layout
            // rather than shown empty.
            if (it.user.organisationArea == null) {
                hideOrganisationArea()
            } else {
                showOrganisationArea()
                requireView().findViewById<StyleableEditText>(R.id.organisationsetup_organisationAreaSpinner).setText(it.user.organisationArea?.name ?: translations().getValue(R.string.value_not_available_symbol))
            }

            requireView().findViewById<StyleableEditText>(R.id.organisationsetup_email).setText(it.user.email ?: translations().getValue(R.string.value_not_available_symbol))

            // This is the only place the overlay is hidden, so it clears only after all three
            // fields have been filled.
            requireView().findViewById<FrameLayout>(R.id.organisationsetup_loading).visibility = View.GONE
        }, CoroutineScope(Dispatchers.Main + job), CoroutineScope(Dispatchers.IO + job), RepositoryProvider.instance.provideUserRepository(), SharedTimeStore, SequenceStoreImpl, false).perform()
    }

    private fun bindTexts() {
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_title).text = translations().getValue(R.string.organisationsetup_title)
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_organisationEntityHint).text = translations().getValue(R.string.organisationdetails_organisationentity)
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_organisationAreaHint).text = translations().getValue(R.string.organisationdetails_organisationarea)
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_organisationEmailHint).text = translations().getValue(R.string.kudos_email_input_label)

        requireView().findViewById<StyleableButton>(R.id.organisationsetup_confirmButton).text = translations().getValue(R.string.done)
        // Only the edit label is passed through parseHtml; the other labels are set as plain text.
        requireView().findViewById<StyleableButton>(R.id.organisationsetup_editButton).text =
            ValueFormatter.instance.parseHtml(translations().getValue(R.string.organisationsetup_change))
    }

    private fun bindClickListeners() {
        requireView().findViewById<StyleableButton>(R.id.organisationsetup_confirmButton).setOnClickListener {
            listener?.onConfirm()
        }

        // The close button ends the screen the same way as the confirm button, through onConfirm.
        requireView().findViewById<StyleableImageButton>(R.id.organisationsetup_close).setOnClickListener {
            listener?.onConfirm()
        }

        requireView().findViewById<StyleableButton>(R.id.organisationsetup_editButton).setOnClickListener {
            listener?.onEdit()
        }

        requireView().findViewById<StyleableEditText>(R.id.organisationsetup_email).setOnClickListener {
            listener?.onEmailClick()
        }
    }

    private fun showOrganisationArea() {
        requireView().findViewById<StyleableTextInputLayout>(R.id.organisationsetup_organisationAreaLayout).visibility = View.VISIBLE
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_organisationAreaHint).visibility = View.VISIBLE
    }

    private fun hideOrganisationArea() {
        requireView().findViewById<StyleableTextInputLayout>(R.id.organisationsetup_organisationAreaLayout).visibility = View.GONE
        requireView().findViewById<StyleableTextView>(R.id.organisationsetup_organisationAreaHint).visibility = View.GONE
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
            = inflater.inflate(R.layout.organisationsetup_fragment, container, false)

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so the fields are refilled each time the
        // fragment comes back.
        loadProfile()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing flag count as false; INVISIBLE hides the close button but
        // keeps its space in the layout.
        if (arguments?.getBoolean(EXTRA_ONBOARDING, false) == true) {
            requireView().findViewById<StyleableImageButton>(R.id.organisationsetup_close).visibility = View.INVISIBLE
        }

        bindTexts()
        bindClickListeners()
    }

    override fun onDestroyView() {
        // Cancelled before super, so coroutines of this view's read are cancelled as the view goes
        // away.
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_ONBOARDING = "onboarding"

        @JvmStatic
        fun newInstance(onboarding: Boolean = false) =
            OrganisationSetupFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_ONBOARDING, onboarding)
                }
            }
    }
}
