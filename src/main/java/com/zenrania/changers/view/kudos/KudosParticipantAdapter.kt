/*
 * Shows participants as rows with a checkbox and keeps at most one of them selected through
 * `selectedId`, which all row holders read and write. Binding the last row calls `loadMore`, so
 * the owner can append the next page to `data` and refresh the adapter. Clicking a row updates its
 * checkbox and `selectedId` directly, redraws the row that was selected before, and then reports
 * the new id and a contact string to `selectionListener`.
 */
package com.zenrania.changers.view.kudos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.kudos.KudosParticipant
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.network.Translator
import java.util.concurrent.atomic.AtomicBoolean

class KudosParticipantAdapter(
    private val translation: Translator,
    list: ArrayList<KudosParticipant> = ArrayList(),
    private val loadMore: () -> Unit
) : RecyclerView.Adapter<KudosParticipantAdapter.ParticipantViewHolder>() {

    interface ParticipantSelectionListener{
        fun onParticipantSelected(selectedId: Long?, eMail: String)
    }

    /**
     * Receives every selection change, including a deselection, which it gets as a null id.
     */
    var selectionListener: ParticipantSelectionListener? = null
    /**
     * Only row clicks change this; a null value means nothing is selected.
     */
    var selectedId: Long? = null
        private set
    /**
     * Holds the very list passed to the constructor, so the owner can clear or append to it and
     * must then notify the adapter itself.
     */
    val data: ArrayList<KudosParticipant> = list

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val participant = data[position]
        // The non-null id check keeps rows that have no id from showing as selected when nothing
        // is selected.
        holder.bind(participant, participant.id != null && selectedId == participant.id)
        // Binding the last row asks for more data; with 50 rows, binding position 49 calls
        // loadMore, and any repeat of that request while one is loading must be dropped by the
        // caller.
        if (position == data.size - 1) {
            loadMore.invoke()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.organisationareamember_item, parent, false)
        return ParticipantViewHolder(view)
    }

    inner class ParticipantViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.name)
        private val emailView: TextView = view.findViewById(R.id.email)
        private val avatarView: AvatarView = view.findViewById(R.id.avatar)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        /**
         * Set for the length of a click's selection update, so a click that arrives while the flag
         * is still set is ignored; it is cleared before other rows and the listener are notified.
         */
        val clickGuard: AtomicBoolean = AtomicBoolean(false)

        fun bind(item: KudosParticipant, isSelected: Boolean){
            // Clears the image a recycled row may still show before this item's optional image is
            // applied.
            avatarView.clearImage()
            checkBox.isChecked = isSelected
            val notAvailableSymbol = translation.formatSingle(R.string.value_not_available_symbol)
            val name = item.firstname ?: notAvailableSymbol
            val surname = item.lastname ?: ""
            Sydalio.setText(nameView, translation.formatWithUnit(R.string.s_s, name, surname))
            Sydalio.setText(emailView, item.email ?: notAvailableSymbol)
            avatarView.setFallbackText(item.firstname)
            item.image?.run { avatarView.setImageUrl(this) }
            itemView.setOnClickListener {
                if(clickGuard.getAndSet(true)){
                    return@setOnClickListener
                }
                // Looked up before selectedId changes, so this is the row that was selected before
                // the click.
                val selectedIndex = data.indexOfFirst { each -> each.id != null && each.id == selectedId }
                // Clicking the selected row clears the selection; a row without an id also lands
                // here when nothing is selected, and the selection stays null.
                if(selectedId == item.id){
                    ChangersLogger.log("OrganisationAreaMemberAdapter", "unckeck")
                    checkBox.isChecked = false
                    selectedId = null
                }else{
                    ChangersLogger.log("OrganisationAreaMemberAdapter", "ckeck")
                    // A row without an id gets selectedId set to null, so its checkbox stays
                    // unticked.
                    checkBox.isChecked = item.id != null
                    selectedId = item.id
                }
                ChangersLogger.log("OrganisationAreaMemberAdapter", "selected = $selectedId ")
                clickGuard.set(false)

                // unselect affected participant
                if(selectedIndex >= 0 && selectedIndex != bindingAdapterPosition){
                    // Redraws the old row so its checkbox is cleared; the clicked row is skipped
                    // because its checkbox was already set above.
                    this@KudosParticipantAdapter.notifyItemChanged(selectedIndex)
                }

                // Passes the email, or else the first name, or else the not-available symbol.
                selectionListener?.onParticipantSelected(selectedId, item.email ?: item.firstname ?: translation.formatSingle(R.string.value_not_available_symbol))

            }
        }
    }
}
