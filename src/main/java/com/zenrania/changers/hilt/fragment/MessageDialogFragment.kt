/*
 * Shows a message screen built from a title string, a body string and an optional picture, all
 * passed as resource ids. newInstance packs the ids into the fragment arguments, onCreate unpacks
 * them into fields, onCreateView inflates the binding and keeps it, and onViewCreated fills the
 * views from those fields. The body text is run through ValueFormatter.parseHtml and then
 * linkified. The close button is forwarded to whatever OnButtonClickListener the host has set in
 * listener.
 */
package com.zenrania.changers.hilt.fragment

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.text.util.LinkifyCompat
import androidx.core.view.isVisible
import com.sydalio.android.Sydalio
import com.zenrania.changers.binding.InfoFragmentBinding
import com.zenrania.commonclient.format.ValueFormatter

class MessageDialogFragment : HiltFragmentBase() {

    /**
     * These stay null until onCreate reads the arguments, and a null value leaves the matching
     * view untouched.
     */
    private var titleRes: Int? = null
    private var textRes: Int? = null
    private var imageRes: Int? = null
    private var binding: InfoFragmentBinding? = null
    var listener: OnButtonClickListener? = null

    companion object {

        @JvmStatic
        fun newInstance(@StringRes title: Int, @StringRes text: Int, @DrawableRes image: Int?) = MessageDialogFragment().apply {
            // The image key is left out when no picture is given, so onCreate can tell absence
            // apart with containsKey.
            arguments = Bundle().also {
                it.putInt("title", title)
                it.putInt("text", text)
                if (image != null) it.putInt("image", image)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            titleRes = it.getInt("title")
            textRes = it.getInt("text")
            // Bundle.getInt would return 0 for a missing key, so containsKey is what makes a
            // missing picture null rather than 0.
            imageRes = if (it.containsKey("image")) it.getInt("image") else null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false because the fragment attaches the returned root
        // itself, and the binding is kept for onViewCreated.
        return InfoFragmentBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no listener has been set, the close tap does nothing.
        binding?.infofragmentClose?.setOnClickListener {
            listener?.onAction()
        }
        titleRes?.also { title ->
            binding?.infofragmentTitle?.let { Sydalio.setText(it, stringProvider().getString(title)) }
        }
        textRes?.also { text ->
            binding?.infofragmentCopy?.let {
                Sydalio.setText(it, ValueFormatter
                    .parseHtml(stringProvider().getString(text)))
            }
        }
        // Runs after the body text is set, so links found in the formatted text become clickable.
        binding?.infofragmentCopy?.let {
            LinkifyCompat.addLinks(it, Linkify.ALL)
        }
        // The picture view is shown only when an image id was given, otherwise it is hidden.
        imageRes?.also {
            binding?.infofragmentPicture?.isVisible = true
            binding?.infofragmentPicture?.setImageResource(it)
        } ?: run {
            binding?.infofragmentPicture?.isVisible = false
        }
    }

    interface OnButtonClickListener {

        fun onAction()
    }
}
