package com.zenrania.changers.view.shared

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A dialog listing text options. A tap reports the option's position in the list handed to
 * newInstance and its text to the listener, then closes the dialog. Without a listener the tap
 * only closes it.
 */
class SelectOptionFragment : DialogFragment() {

    interface OptionSelectedListener {
        fun onOptionSelected(index: Int, option: String)
    }

    private var listener: OptionSelectedListener? = null

    fun setListener(listener: OptionSelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val options = requireArguments().getStringArrayList(ARG_OPTIONS).orEmpty()
        return AlertDialog.Builder(requireContext())
            .setItems(options.toTypedArray()) { _, which -> listener?.onOptionSelected(which, options[which]) }
            .create()
    }

    companion object {
        private const val ARG_OPTIONS = "options"

        fun newInstance(options: ArrayList<String>): SelectOptionFragment =
            SelectOptionFragment().apply {
                arguments = Bundle().apply { putStringArrayList(ARG_OPTIONS, options) }
            }
    }
}
