/*
 * Shows a dialog with a title, a text chosen by the requested transport type, a discard link and a
 * row of one icon button per candidate transport type. newInstance packs the requested type and
 * the candidates as integer codes into the arguments, and onViewCreated reads them back before
 * building icons, texts and click handlers. A tapped icon reports its type through the Listener
 * and dismisses the dialog; the close button and the link report onCloseRequested and dismiss. The
 * listener is kept only in a field set by setListener, not in the arguments.
 */
package com.zenrania.changers.view.manualtracking.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.DialogHoustonPromptBinding
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.commonclient.format.ValueFormatter

/**
 * Gives access to the possible vehicles, with a button for each of them.
 * The user should then choose the right vehicle.
 */
class HoustonPromptFragment : HiltTrackingDialog() {

    companion object Factory {
        /**
         * Types travel as their integer codes because a Bundle holds an IntArray but not a list of
         * TransactionType.
         */
        fun newInstance(requestedActivity: TransactionType, possibilities: List<TransactionType>): HoustonPromptFragment =
                HoustonPromptFragment().apply {
                    arguments = Bundle().apply {
                        val codes = possibilities.map { it.code }.toIntArray()
                        putIntArray("possibilities", codes)
                        putInt("requested_activity", requestedActivity.code)
                    }
                }
    }

    interface Listener {
        fun onCloseRequested()
        fun onTransportSelected(activity: TransactionType)
    }

    private var listener: Listener? = null
    private lateinit var binding: DialogHoustonPromptBinding
    private lateinit var possibilities: List<TransactionType>
    private lateinit var requestedActivity: TransactionType

    /**
     * Returns the fragment itself so the call can be chained after newInstance.
     */
    fun setListener(l: Listener?): HoustonPromptFragment {
        listener = l
        return this@HoustonPromptFragment
    }

    /**
     * Must run before any other setup step, since the lateinit fields it fills are read by them.
     * Codes that fromCode cannot map are dropped from the candidates, but an unmappable requested
     * code throws at the non-null assertion.
     */
    private fun readArguments() {
        val args = arguments ?: return
        requestedActivity = TransactionType.fromCode(args.getInt("requested_activity"))!!
        possibilities = args.getIntArray("possibilities")?.toList()?.mapNotNull { TransactionType.fromCode(it) } ?: emptyList()
    }

    private fun bindTexts() {
        Sydalio.setText(binding.promptHustonTitle, translation.formatSingle(R.string.prompt_track_houston))
        // Any type not listed, such as airplane or running, falls through to the plane text.
        val requestedActivityTextRes = when (requestedActivity) {
            TransactionType.ACTIVITY_WALKING -> R.string.not_walking
            TransactionType.ACTIVITY_CYCLING -> R.string.not_on_a_bike
            TransactionType.ACTIVITY_PUBLIC_TRANSPORT -> R.string.not_on_public
            TransactionType.ACTIVITY_CAR -> R.string.not_on_a_car
            else -> R.string.not_on_a_plane
        }
        Sydalio.setText(binding.promptHustonText, translation.formatSingle(requestedActivityTextRes))
        Sydalio.setText(
                binding.promptHustonLink,
                ValueFormatter.parseHtml(translation.formatSingle(R.string.discard_the_journey))
        )
    }

    private fun addTransportIcons() {
        val ctx = context ?: return
        // Running and long-distance public transport are left out when walking or public transport are offered.
        val possibilities = possibilities.filter {
            if (it == TransactionType.ACTIVITY_RUNNING) {
                !this.possibilities.contains(TransactionType.ACTIVITY_WALKING)
            } else {
                if (it == TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT) {
                    !this.possibilities.contains(TransactionType.ACTIVITY_PUBLIC_TRANSPORT)
                } else true
            }
        }
        for (activity in possibilities) {
            val button = ImageView(ctx).apply { setOnClickListener(TransactionClickListener(activity, this@HoustonPromptFragment, ctx)) }
            // Zero width with weight 1 splits the row evenly, so three buttons each take a third
            // of its width.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            val icon = when (activity) {
                TransactionType.ACTIVITY_CAR -> R.drawable.houston_car
                TransactionType.ACTIVITY_CYCLING -> R.drawable.houston_bike
                TransactionType.ACTIVITY_AIRPLANE -> R.drawable.houston_plane
                TransactionType.ACTIVITY_PUBLIC_TRANSPORT ->  R.drawable.houston_pt
                TransactionType.ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT -> R.drawable.houston_pt
                // Running shares the walking icon, and both public transport types share one icon.
                TransactionType.ACTIVITY_WALKING, TransactionType.ACTIVITY_RUNNING -> R.drawable.houston_walking
                else -> 0
            }
            button.setImageDrawable(ContextCompat.getDrawable(ctx, icon))
            binding.promptHustonButtonsLayout.addView(button, params)
        }
    }

    private fun setupButtons() {
        // The button is hidden but keeps its handler, so making it visible again is enough to
        // enable closing.
        binding.promptHustonCloseButton.visibility = View.INVISIBLE
        binding.promptHustonCloseButton.setOnClickListener {
            listener?.onCloseRequested()
            dismiss()
        }
        binding.promptHustonLink.setOnClickListener {
            listener?.onCloseRequested()
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogHoustonPromptBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: arguments must be read before icons and texts use them.
        readArguments()
        addTransportIcons()
        bindTexts()
        setupButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class TransactionClickListener(private val type: TransactionType, private val fragment: HoustonPromptFragment, private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            // The listener hears the choice before the dialog is dismissed; with no listener the
            // tap only dismisses.
            fragment.listener?.onTransportSelected(type)
            fragment.dismiss()
        }
    }
}
