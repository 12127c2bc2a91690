/*
 * Shows a screen for a user who is in no team of the current challenge, with a done button and a
 * leave button that depends on the build. onAttach requires the host to implement Listener, which
 * receives the outcome of both buttons. onViewCreated sets the texts, the click handlers and the
 * leave button's visibility. onStart then reads the profile through ReadProfile and loads the
 * organisation logo. Leaving calls OrganisationApiClient.leaveChallenge, and the progress bar
 * stays shown with both buttons disabled until the callback runs.
 */
package com.zenrania.changers.view.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.Scale
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.organisation.OrganisationApiClient
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.shared.callback.ProfileReadCallback
import com.zenrania.commonclient.format.ValueFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.fragment_challengesettingsnoteams.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Provides functionality for showing information about the current challenge when the user is not part of any team.
 */
class ChallengeSettingsNoTeamsFragment : ChallengeDetailFragmentBase() {

    /**
     * Set to the host in onAttach and cleared in onDetach, so the safe calls drop any callback
     * that arrives after detach.
     */
    private var listener: Listener? = null

    /**
     * True while a profile read started in onStart is running, so getAndSet stops a repeated start
     * from launching a second read. It is cleared only inside the read callback.
     */
    private val loadingFlag: AtomicBoolean = AtomicBoolean(false)

    /**
     * Both buttons are disabled together, so neither done nor leave can be pressed again while a
     * leave request runs.
     */
    private fun disableActionButtons() {
        fragment_challengeSettingsNoTeams_doneButton.isEnabled = false
        fragment_challengeSettingsNoTeams_leaveButton.isEnabled = false
    }

    private fun enableActionButtons() {
        fragment_challengeSettingsNoTeams_doneButton.isEnabled = true
        fragment_challengeSettingsNoTeams_leaveButton.isEnabled = true
    }

    /**
     * Tries to fetch the logo of the organisation, and write it to the ImageView.
     *
     * @param profile The data to extract the organisation logo URL from.
     */
    private fun showCompanyLogo(profile: Profile) {
        // The profile read can finish after the fragment was removed, and this check avoids
        // touching views in that case.
        if (!isAdded) {
            // don't do anything, if the fragment is not added to the activity
            return
        }

        val imageUri = profile.organisation.logo
        val imageView = fragment_challengeSettingsNoTeams_companyLogo
        // Coil loads the logo URL asynchronously into the view, scaled to fit it.
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(imageUri)
                .target(imageView)
                .scale(Scale.FIT)
                .build()
        )
    }

    /**
     * Binds the [View.OnClickListener]s to this fragments views
     */
    private fun bindClickListeners() {
        fragment_challengeSettingsNoTeams_doneButton.setOnClickListener {
            listener?.onDoneClicked()
        }

        fragment_challengeSettingsNoTeams_leaveButton.setOnClickListener {
            sendLeaveRequest()
        }
    }

    /**
     * Leaves the current challenge if possible
     */
    private fun sendLeaveRequest() {
        fragment_challengeSettingsNoTeams_progressBar.visibility = View.VISIBLE

        disableActionButtons()
        // The listener is told before the view check, so the host learns of the leave even after
        // the view is destroyed. The progress bar and the buttons are restored only while a view
        // exists.
        val callback = LogoutCallback(FunctionReadCallback {
            listener?.onLeftChallenge()
            if (view == null) return@FunctionReadCallback
            fragment_challengeSettingsNoTeams_progressBar.visibility = View.GONE
            enableActionButtons()
        })
        // A new client is built with AuthTokenCache for each leave request.
        val client = OrganisationApiClient(
            AuthTokenCache
        )

        client.leaveChallenge(callback)
    }

    /**
     * Binds the TextView labels to the [View]s.
     */
    private fun bindTexts() {
        // The texts are set only while an activity is present. The leave label passes through
        // parseHtml, so markup in that translation is rendered.
        activity?.let {
            fragment_challengeSettingsNoTeams_leaveButton.text =
                    ValueFormatter.parseHtml(
                            translation.formatSingle(R.string.register_detected_leave_challenge_btn)
                    )

            fragment_challengeSettingsNoTeams_doneButton.text = translation.formatSingle(R.string.done)

            fragment_challengeSettingsNoTeams_message.text =
                    translation.formatSingle(R.string.challenge_settings_explain_empty_teams)
            fragment_challengeSettingsNoTeams_title.text =
                    translation.formatSingle(R.string.challenge_settings_empty_teams_title)
        }
    }

    /**
     * Sets the leave-challenge button visibility based on BuildConfig.CAN_LEAVE_CHALLENGE.
     */
    private fun updateLeaveButtonVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the surrounding
        // views do not shift.
        if (BuildConfig.CAN_LEAVE_CHALLENGE) {
            fragment_challengeSettingsNoTeams_leaveButton.visibility = View.VISIBLE
        } else {
            fragment_challengeSettingsNoTeams_leaveButton.visibility = View.INVISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement Listener throws at once, so the listener is
        // never null while the fragment is attached.
        listener = if (context is Listener) {
            context
        } else {
            throw RuntimeException("$context must implement ChallengeSettingsNoTeamsFragment.Listener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_challengesettingsnoteams, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        if (loadingFlag.getAndSet(true)) {
            // don't do anything if the data is currently loading
            return
        }

        // A new CoroutineScope on Dispatchers.IO is created for each read and is not bound to the
        // fragment's lifecycle, unlike the lifecycleScope passed beside it.
        ReadProfile(
            FunctionReadCallback<Profile> {
                showCompanyLogo(it)
                loadingFlag.set(false)
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileState,
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        bindClickListeners()
        updateLeaveButtonVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host activity. onDoneClicked follows a tap on done, and onLeftChallenge
     * follows the callback of the leave request.
     */
    interface Listener {
        fun onDoneClicked()

        fun onLeftChallenge()
    }

    companion object
}
