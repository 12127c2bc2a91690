/*
 * Shows one team picker per team type that a challenge offers, lets the user choose a team in
 * each, and sends the choices to a TeamsPresenter. When the view is created, the fragment reads
 * the team types and the user's current teams from its arguments, inflates one labelled row per
 * type and wires the continue and leave buttons. Picks are stored in the selections map. The
 * continue button locks the screen and passes the non-null picks to joinTeams, and the presenter
 * reports back through the TeamsView callbacks, which either re-enable the controls or forward to
 * the host's TeamSettingsListener.
 */
package com.zenrania.changers.view.challenge

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.R
import com.zenrania.changers.base.team.TeamsPresenter
import com.zenrania.changers.domain.model.challenge.Team
import com.zenrania.changers.domain.model.challenge.TeamType
import com.zenrania.changers.domain.model.challenge.UserTeam
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableConstraintLayout
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter.parseHtml

/**
 * A simple [Fragment] subclass.
 * Use [TeamSettingsFragment.newInstance] to create instances of this fragment.
 *
 */
@Suppress("UNCHECKED_CAST")
class TeamSettingsFragment : ChallengeEntryFragmentBase(), TeamsPresenter.TeamsView {
    /**
     * Team types to build rows for, read from the "available_teams" argument; an empty array
     * produces no rows.
     */
    private var availableTeams: Array<TeamType> = arrayOf()

    /**
     * The user's existing memberships; only their teamId values are used, to preselect the shown
     * text of each row.
     */
    private var currentTeams: Array<UserTeam> = arrayOf()
    private var listener: TeamSettingsListener? = null
    private lateinit var presenter: TeamsPresenter

    /**
     * Holds one input per row in availableTeams order, so showTeams and hideContent can disable
     * and re-enable all of them together.
     */
    private var teamSpinners = listOf<EditText>()

    /**
     * Keyed by team type, so each row keeps at most one pick and a later pick for the same type
     * replaces the earlier one.
     */
    private val selections: MutableMap<TeamType, Team?> = mutableMapOf()

    /**
     * Builds every row at once from availableTeams, so readArguments must have run first. It
     * returns early when the fragment is not attached, since it needs requireView and the
     * activity.
     */
    private fun populateTeamSpinners() {
        if (!isAdded) {
            return
        }
        activity?.run {
            teamSpinners = buildList {
                val layoutInflater = LayoutInflater.from(this@run)
                // Memberships are compared by id only: a team is preselected when its id equals
                // some UserTeam.teamId.
                val currentTeamIds = currentTeams.map { it.teamId }
                for (teamType in availableTeams) {
                    // The row is inflated against the constraint layout only to get layout params
                    // (attachToRoot is false); it is actually added to the LinearLayout further
                    // down with its own params.
                    val layout =
                        layoutInflater.inflate(
                            R.layout.item_challengeteamsettings,
                            requireView().findViewById<StyleableConstraintLayout>(R.id.layout),
                            false
                        )
                    val typeName: TextView =
                        layout.findViewById(R.id.item_challengeTeamSettings_label)
                    val spinner: EditText =
                        layout.findViewById(R.id.item_challengeTeamSettings_spinner)

                    typeName.text = teamType.name

                    // The first option stands for "no team"
                    val options = buildList {
                        add(
                            Team(
                                Long.MIN_VALUE,
                                translator.formatSingle(R.string.challenge_settings_no_teams),
                                teamType.organisationId,
                                teamType.id
                            )
                        )
                        teamType.teams?.run { addAll(this) }
                    }.toTypedArray()
                    spinner.hint =
                        parseHtml(translator.formatSingle(R.string.challenge_settings_no_teams))
                    spinner.run {
                        // Each tap opens a new SelectOptionFragment showing the option names.
                        // Options and teamType are captured per row, so every listener writes to
                        // its own type.
                        setOnClickListener {
                            childFragmentManager.beginTransaction().let { transaction ->
                                val selectOptionFragment =
                                    SelectOptionFragment.newInstance(ArrayList(options.map { it.name }))
                                // The listener is attached only after the transaction commits and
                                // once this fragment is resumed, so the picker instance exists and
                                // a selection cannot arrive while this fragment is paused.
                                transaction.runOnCommit {
                                    this@TeamSettingsFragment.lifecycleScope.launchWhenResumed {
                                        selectOptionFragment.setListener(object :
                                            SelectOptionFragment.OptionSelectedListener {
                                            override fun onOptionSelected(
                                                selectedPosition: Int,
                                                option: String
                                            ) {
                                                val selectedTeam = options[selectedPosition]
                                                // Index 0 stores the placeholder Team itself rather
                                                // than null, so filterNotNull in bindButtons keeps
                                                // it. Only the shown text is cleared for it.
                                                setSelectedTeam(teamType, selectedTeam)
                                                if (selectedPosition > 0) {
                                                    spinner.setText(selectedTeam.name)
                                                } else {
                                                    spinner.setText("")
                                                }
                                            }
                                        })
                                    }
                                }
                                selectOptionFragment.show(
                                    transaction,
                                    "organisation_entity_picker"
                                )
                            }
                        }
                    }
                    TeamSettingsFragment::class.simpleName.let { tag ->
                        ChangersLogger.log(
                            tag,
                            "CURRENT: $currentTeamIds, AVAILABLE: ${
                                teamType.teams?.map { it.id }
                            }"
                        )
                        // The first team of this type whose id is among currentTeamIds sets the
                        // shown text. When no id matches, the elvis branch clears it. Only the
                        // text is set here, and selections is filled only through setSelectedTeam.
                        teamType.teams?.firstOrNull { user -> currentTeamIds.contains(user.id) }
                            .also { selectedTeam -> selectedTeam?.run { spinner.setText(name) } }
                            ?.let { selectedTeam -> ChangersLogger.log(tag, "SELECTED: $selectedTeam") }
                            ?: spinner.setText("")
                    }

                    val layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    // Rows are appended in loop order, so the screen order follows availableTeams.
                    requireView().findViewById<LinearLayout>(R.id.fragment_challengeSettingsWithTeams_layout)
                        .addView(layout, layoutParams)
                    // The input is collected in the same order as the rows, which keeps
                    // teamSpinners aligned with the on-screen rows.
                    add(spinner)
                }
            }
        }
    }

    /**
     * The listeners use the presenter only when clicked, so creating it after this call in
     * onViewCreated is enough.
     */
    private fun bindButtons() {
        requireView().findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_continueButton)
            .run {
                setOnClickListener {
                    // Controls are disabled before the request starts, so the user cannot change
                    // picks or tap again while joinTeams runs; hideContent re-enables them.
                    showProgress()
                    showTeams()
                    // One entry per team type that has a stored value. Types the user never picked
                    // are absent, and index-0 picks send the placeholder team.
                    presenter.joinTeams(selections.values.filterNotNull())
                }
            }
        requireView().findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_leaveButton)
            .run {
                setOnClickListener {
                    // The leave button only asks the presenter to refresh; leaving through the
                    // host happens in showEmpty, which calls onLeaveRequested.
                    presenter.refreshTeams()
                }
            }
    }

    private fun createPresenter() {
        presenter = TeamsPresenter(this)
    }

    /**
     * Keys must match those written in newInstance. A missing key leaves the empty default array,
     * and the casts are unchecked, which is why the class suppresses that warning.
     */
    private fun readArguments() {
        arguments?.run {
            if (containsKey("available_teams")) {
                availableTeams =
                    getSerializable("available_teams") as Array<TeamType>
            }
            if (containsKey("current_teams")) {
                currentTeams = getSerializable("current_teams") as Array<UserTeam>
            }
        }
    }

    /**
     * Runs only while an activity is attached; every label comes from the translator, and the
     * leave button text and the footer are parsed as HTML.
     */
    private fun bindTexts() {
        activity?.run {
            val title: StyleableTextView =
                requireView().findViewById(R.id.fragment_challengeSettingsWithTeams_title)
            title.text = translator.formatSingle(R.string.challenge_settings_title)

            val leaveButton: StyleableButton =
                requireView().findViewById(R.id.fragment_challengeSettingsWithTeams_leaveButton)
            leaveButton.text =
                parseHtml(translator.formatSingle(R.string.register_detected_leave_challenge_btn))

            val footer: StyleableTextView =
                requireView().findViewById(R.id.fragment_challengeSettingsWithTeams_footer)
            footer.text = parseHtml(translator.formatSingle(R.string.join_b2b_footnote))

            val continueButton: StyleableButton =
                requireView().findViewById(R.id.fragment_challengeSettingsWithTeams_continueButton)
            continueButton.text = translator.formatSingle(R.string.challenge_settings_continue_btn)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout when the build flag
     * forbids leaving.
     */
    private fun updateLeaveButton() {
        val leaveButton: StyleableButton =
            requireView().findViewById(R.id.fragment_challengeSettingsWithTeams_leaveButton)
        if (BuildConfig.CAN_LEAVE_CHALLENGE) {
            leaveButton.visibility = View.VISIBLE
        } else {
            leaveButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Progress calls are skipped when the fragment is detached, and the null-safe view lookup
     * tolerates a missing view.
     */
    override fun showProgress() {
        if (!isAdded) {
            return
        }
        view?.findViewById<View>(R.id.fragment_challengeSettingsWithTeams_progressBar)
            ?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        if (!isAdded) {
            return
        }
        view?.findViewById<View>(R.id.fragment_challengeSettingsWithTeams_progressBar)
            ?.visibility = View.GONE
    }

    /**
     * Forwards to the host; the listener is null after onDetach, so the call is then dropped.
     */
    override fun showFooter() {
        listener?.onContinueRequested()
    }

    /**
     * Disables both buttons and every team input; it uses requireView, so it relies on the isAdded
     * check above.
     */
    override fun showTeams() {
        if (!isAdded) {
            return
        }
        requireView().findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_leaveButton)
            .run {
                isEnabled = false
            }
        requireView().findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_continueButton)
            .run {
                isEnabled = false
            }
        teamSpinners.onEach { spinner -> spinner.isEnabled = false }
    }

    /**
     * Hands leaving to the host activity; like showFooter, this does nothing once the fragment is
     * detached.
     */
    override fun showEmpty() {
        listener?.onLeaveRequested()
    }

    /**
     * Reverses showTeams by re-enabling both buttons and all inputs; it uses a null-safe view
     * lookup here.
     */
    override fun hideContent() {
        if (!isAdded) {
            return
        }
        view?.findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_leaveButton)
            ?.run {
                isEnabled = true
            }
        view?.findViewById<StyleableButton>(R.id.fragment_challengeSettingsWithTeams_continueButton)
            ?.run {
                isEnabled = true
            }
        teamSpinners.onEach { spinner -> spinner.isEnabled = true }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement TeamSettingsListener; any other context makes attaching
        // fail with a RuntimeException.
        if (context is TeamSettingsListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_challengesettingswithteams,
            container,
            false
        )
    }

    /**
     * Clearing the listener stops callbacks from reaching an activity that no longer hosts this
     * fragment.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The order matters: arguments must be read before the rows are built, and the presenter only
     * has to exist before the first button tap.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        readArguments()
        populateTeamSpinners()
        bindButtons()
        createPresenter()
        updateLeaveButton()
    }

    /**
     * Replaces any earlier pick for the same team type; a null value is kept in the map but
     * dropped by filterNotNull on submit.
     */
    fun setSelectedTeam(teamType: TeamType, value: Team?) {
        selections[teamType] = value
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface TeamSettingsListener {
        fun onContinueRequested()
        fun onLeaveRequested()
    }

    /**
     * Both arrays are stored as Serializable under the keys that readArguments reads back.
     */
    companion object {
        fun newInstance(
            availableTeams: Array<TeamType>,
            currentTeams: Array<UserTeam>
        ): TeamSettingsFragment =
            TeamSettingsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("available_teams", availableTeams)
                    putSerializable("current_teams", currentTeams)
                }
            }
    }
}
