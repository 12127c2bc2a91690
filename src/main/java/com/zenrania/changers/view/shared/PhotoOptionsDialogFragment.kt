package com.zenrania.changers.view.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zenrania.changers.binding.DialogCameraOrGalleryBinding

/**
 * Asks where a picture comes from: the camera or the photo library. The choice goes to the target
 * fragment, which must implement PhotoOptionsListener; the dialog closes either way. The remove
 * row shows only after setShowRemovePhoto(true); no listener method takes that choice, so it only
 * closes the dialog.
 */
class PhotoOptionsDialogFragment : DialogFragment() {

    interface PhotoOptionsListener {
        fun onTakePhoto()
        fun onPickFromLibrary()
    }

    private var showRemovePhoto = false

    fun setShowRemovePhoto(show: Boolean) {
        showRemovePhoto = show
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogCameraOrGalleryBinding.inflate(inflater, container, false)
        @Suppress("DEPRECATION")
        val listener = targetFragment as? PhotoOptionsListener
        binding.dialogCameraOrGalleryTakePhoto.setOnClickListener {
            dismiss()
            listener?.onTakePhoto()
        }
        binding.dialogCameraOrGalleryPickFromLibrary.setOnClickListener {
            dismiss()
            listener?.onPickFromLibrary()
        }
        val removeVisibility = if (showRemovePhoto) View.VISIBLE else View.GONE
        binding.dialogCameraOrGalleryRemovePhoto.visibility = removeVisibility
        binding.dialogCameraOrGalleryRemovePhotoDivider.visibility = removeVisibility
        binding.dialogCameraOrGalleryRemovePhoto.setOnClickListener { dismiss() }
        return binding.root
    }
}
