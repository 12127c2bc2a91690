/*
 * Lets the user choose an organisation entity and, where that entity has areas, one of its areas,
 * then saves the choice to the user's profile. On start it reads the profile first and then the
 * entities for the profile's organisation. It preselects whatever the profile already holds, wires
 * the entity picker and removes the loading overlay. Every selection goes through setEntity and
 * setArea, which write the shared entity and area fields and recheck whether the confirm button
 * may show. Confirm sends both ids through EditProfile and reports the result to the listener,
 * while skip and close only notify the listener.
 */
package com.zenrania.changers.view.kudos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.kudos.OrganisationEntity.OrganisationArea
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.kudos.ReadOrganisationEntities
import com.zenrania.changers.domain.usecase.settings.EditProfile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.android.synthetic.main.organisationdetails_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OrganisationDetailsFragment : OrganisationDetailsFragmentBase() {

    /**
     * Set by the host; while null, skip and close do nothing and confirm still saves the profile
     * but reports to no one.
     */
    var listener: OrganisationDetailsListener? = null

    /**
     * Current selection, shared by the pickers, applyProfile and confirmSelection; area counts as
     * valid only when its id is among entity's areas.
     */
    private var entity: OrganisationEntity? = null
    private var area: OrganisationArea? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.organisationdetails_fragment, container, false)

    override fun onStart() {
        super.onStart()

        // Runs before any data arrives, so with entity and area both null the confirm button
        // starts out invisible.
        updateConfirmButton()

        // The reads are nested because the entity read needs profile.organisation.id, so the
        // overlay is hidden only after both callbacks have run.
        ReadProfile(FunctionReadCallback { profile ->
            ReadOrganisationEntities(FunctionReadCallback { organisationEntities: ArrayList<OrganisationEntity> ->
                applyProfile(profile, organisationEntities)
                setupEntityPicker(organisationEntities)
                hideLoadingOverlay()
            }, CoroutineScope(Dispatchers.IO), lifecycleScope, SharedTimeStore, SequenceStoreImpl, RepositoryProvider.instance.provideKudosEntitiesReader(), profile.organisation.id).perform()
        }, CoroutineScope(Dispatchers.IO), CoroutineScope(Dispatchers.Main), RepositoryProvider.instance.provideUserRepository(), SharedTimeStore, SequenceStoreImpl, false).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In onboarding only the close control is hidden; the skip button still offers the same
        // way out.
        if (arguments?.getBoolean(ONBOARDING, false) == true) {
            organisationdetails_close.visibility = View.INVISIBLE
        }

        bindTexts()
        setupButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The picker lists only entities with a name, and the chosen index is applied to that filtered
     * list. For example, [A, unnamed, B] shows [A, B], and picking index 1 selects B.
     */
    private inner class EntityPickerClickListener(private val entities: ArrayList<OrganisationEntity>) : View.OnClickListener {
        override fun onClick(view: View) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val namedEntities = entities.filter { e -> e.name != null }
            val organisationEntityNames = ArrayList<String>(namedEntities.map { e -> e.name ?: "" })
            val picker = SelectOptionFragment.newInstance(organisationEntityNames)
            // The selection listener is attached only once the transaction has committed, and then
            // only when this fragment is resumed.
            fragmentTransaction.runOnCommit(EntityPickerCommitRunnable(picker, namedEntities))
            picker.show(fragmentTransaction, "organisation_entity_picker")
        }
    }

    private inner class EntityPickerCommitRunnable(private val picker: SelectOptionFragment, private val entities: List<OrganisationEntity>) : Runnable {
        override fun run() {
            lifecycleScope.launchWhenResumed {
                picker.setListener(object : SelectOptionFragment.OptionSelectedListener {
                    override fun onOptionSelected(i: Int, selectedOption: String) {
                        setEntity(entities[i])
                    }
                })
            }
        }
    }

    /**
     * Mirrors the entity picker: unnamed areas are left out, and indexes refer to the filtered
     * list.
     */
    private inner class AreaPickerClickListener(private val areas: List<OrganisationArea>) : View.OnClickListener {
        override fun onClick(view: View) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val namedAreas = areas.filter { a -> a.name != null }
            val areaNames = ArrayList<String>(namedAreas.map { a -> a.name ?: "" })
            val picker = SelectOptionFragment.newInstance(areaNames)
            fragmentTransaction.runOnCommit(AreaPickerCommitRunnable(picker, namedAreas))
            picker.show(fragmentTransaction, "organisation_area_picker")
        }
    }

    private inner class AreaPickerCommitRunnable(private val picker: SelectOptionFragment, private val areas: List<OrganisationArea>) : Runnable {
        override fun run() {
            lifecycleScope.launchWhenResumed {
                picker.setListener(object : SelectOptionFragment.OptionSelectedListener {
                    override fun onOptionSelected(i: Int, selectedOption: String) {
                        setArea(areas[i])
                    }
                })
            }
        }
    }

    /**
     * Holds the entity as it was at confirm time, so continueFlow comes from that entity even if
     * the selection changes while the save runs.
     */
    private inner class EditProfileCallbackImpl(private val entity: OrganisationEntity) : EditProfile.Callback {
        override fun onSuccess(profile: Profile) {
            organisationdetails_progressBar.visibility = View.GONE
            // A missing settings object or a null isAreaConfirmed both count as false.
            listener?.onConfirm(entity.settings?.continueFlow ?: false, profile.user.isAreaConfirmed ?: false)
        }

        override fun onError(throwable: Throwable) {
            organisationdetails_progressBar.visibility = View.GONE
            ErrorReporter.instance.handleThrowable(throwable)
        }
    }

    interface OrganisationDetailsListener {
        fun onSkip()
        fun onConfirm(continueFlow: Boolean, areaConfirmed: Boolean)
    }

    companion object {
        private const val ONBOARDING = "onboarding"

        @JvmStatic
        fun newInstance(onboarding: Boolean): OrganisationDetailsFragment {
            return OrganisationDetailsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ONBOARDING, onboarding)
                }
            }
        }
    }

    private fun showAreaHint() {
        organisationdetails_organisationAreaHint.visibility = View.VISIBLE
        organisationdetails_organisationAreaLayout.visibility = View.VISIBLE
    }

    private fun confirmSelection() {
        AppLogger.logMessage(this::class.simpleName, "CONFIRM $entity, $area")
        organisationdetails_progressBar.visibility = View.VISIBLE
        // With no entity selected nothing is saved, although the progress bar has already been
        // shown.
        entity?.let { e ->
            val a = area

            val editProfileCallback = EditProfileCallbackImpl(e)
            EditProfile(
                editProfileCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                RepositoryProvider.instance.provideUserRepository(),
                RepositoryProvider.instance.provideGroupRepository(),
                organisationEntityId = e.id,
                // Long.MIN_VALUE stands for "no area selected"
                organisationAreaId = a?.id ?: Long.MIN_VALUE
            ).perform()
        }
    }

    /**
     * True only when an entity is chosen, its areas list is empty or null, and no area is set. An
     * entity with areas therefore needs hasMatchingArea instead.
     */
    private fun isEntityWithoutAreas() : Boolean {
        val e = entity
        val a = area
        val areasAvailable = e?.areas ?: emptyList()
        return e != null && areasAvailable.isEmpty() && a == null
    }

    /**
     * Compares by id, so an area object is accepted if any of the current entity's areas carries
     * the same id.
     */
    private fun hasMatchingArea() : Boolean {
        val e = entity
        val a = area
        val areasAvailable = e?.areas ?: emptyList()
        return e != null && a != null && areasAvailable.any { b -> b.id == a.id }
    }

    private fun updateConfirmButton() {
        if (isEntityWithoutAreas() || hasMatchingArea()) {
            organisationdetails_confirmButton.visibility = View.VISIBLE
            // The label reads continue when the entity's settings ask to continue the flow, and
            // confirm in every other case, including when settings are null.
            Sydalio.setText(organisationdetails_confirmButton, translation.formatSingle(
                if (entity?.settings?.continueFlow ==  true) R.string.organisationdetails_continue_btn else R.string.organisationdetails_confirm_btn))
        } else {
            organisationdetails_confirmButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Restores the saved selection, but only where the saved ids appear in the freshly loaded
     * lists; ids that don't match leave the fields as they are.
     */
    private fun applyProfile(profile: Profile,
                             entities: ArrayList<OrganisationEntity>) {
        val e = profile.user.organisationEntity
        if (e != null) {
            entities.find { it.id == profile.user.organisationEntity?.id }?.let { entity ->
                setEntity(entity)
            }
        } else {
            // The profile has no entity, so the selection is cleared.
            entity = null
        }
        // Reads the field rather than e, so it reflects whatever setEntity just chose, or stays
        // empty if no entity matched.
        val availableAreas = entity?.areas ?: emptyList()

        val a = profile.user.organisationArea
        if (a != null) {
            availableAreas.find { it.id == a.id }?.let { area ->
                setArea(area)
            }
        } else if (availableAreas.size != 1) {
            area = null
        }

        // Rechecks the button even when neither setter ran, for example when the profile held no
        // entity.
        updateConfirmButton()
    }

    private fun setupEntityPicker(
        organisationEntities: ArrayList<OrganisationEntity>,
    ) {
        // The click listener captures this list, so the picker shows the entities as loaded on
        // this start.
        organisationdetails_organisationEntitySpinner.setOnClickListener(EntityPickerClickListener(organisationEntities))
    }

    private fun setupButtons() {
        organisationdetails_skipButton.setOnClickListener {
            listener?.onSkip()
        }
        organisationdetails_close.setOnClickListener {
            listener?.onSkip()
        }
        organisationdetails_confirmButton.setOnClickListener {
            confirmSelection()
        }
    }

    private fun hideAreaFields() {
        organisationdetails_organisationAreaHint.visibility = View.INVISIBLE
        organisationdetails_organisationAreaLayout.visibility = View.INVISIBLE
    }

    private fun hideLoadingOverlay() {
        organisationdetails_loading.visibility = View.GONE
    }

    private fun bindTexts() {
        Sydalio.setText(organisationdetails_title, translation.formatSingle(R.string.organisationdetails_title))
        Sydalio.setText(organisationdetails_organisationEntityHint, translation.formatSingle(R.string.organisationdetails_organisationentity))
        Sydalio.setText(organisationdetails_organisationAreaHint, translation.formatSingle(R.string.organisationdetails_organisationarea))
        // This label is provisional; updateConfirmButton replaces it once an entity's settings are
        // known.
        Sydalio.setText(organisationdetails_confirmButton, translation.formatSingle(R.string.organisationdetails_continue_btn))
        // The skip text goes through parseHtml before display, since the translation may contain
        // markup.
        Sydalio.setText(organisationdetails_skipButton, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.thanks_not_now)))
    }

    private fun setArea(organisationArea: OrganisationArea?) {
        // A null area or a null name shows as an empty field.
        Sydalio.setText(organisationdetails_organisationAreaSpinner, organisationArea?.name ?: "")
        area = organisationArea
        updateConfirmButton()
    }

    private fun setEntity(organisationEntity: OrganisationEntity) {
        entity = organisationEntity
        Sydalio.setText(organisationdetails_organisationEntitySpinner, organisationEntity.name)

        // Null areas are treated as none. No areas hides the area fields and clears the area,
        // exactly one shows them and preselects it, and more than one shows them but clears the
        // area so the user must choose.
        val areasAvailable = organisationEntity.areas ?: emptyList()
        when {
            areasAvailable.isEmpty() -> {
                setArea(null)
                hideAreaFields()
            }
            areasAvailable.size == 1 -> {
                showAreaHint()
                setArea(areasAvailable.first())
            }
            else -> {
                showAreaHint()
                setArea(null)
            }
        }
        // The listener is replaced on every entity change, so the area picker always lists the
        // current entity's areas, even an empty list while the fields are hidden.
        organisationdetails_organisationAreaSpinner.setOnClickListener(AreaPickerClickListener(areasAvailable))
    }
}
