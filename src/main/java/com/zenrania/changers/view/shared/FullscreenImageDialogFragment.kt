/*
 * Shows one image full screen in a frameless dialog that can't be cancelled by back or outside
 * taps. The only ways out are the close button or lifting a finger anywhere on the root view.
 * newInstance puts the path in the arguments and onCreate reads it back. onViewCreated builds a
 * Coil loader and sends the image to the view without blocking. If the arguments or the
 * "image_path" key are missing, onCreate throws.
 */
package com.zenrania.changers.view.shared

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.customviews.StyleableImageButton

class FullscreenImageDialogFragment: DialogFragment() {

    private lateinit var imagePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_FRAME, R.style.DialogFullScreen_Black)

        imagePath = requireArguments().getString("image_path")!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The fragment flag controls dismissal by back, and the dialog flags also block taps
        // outside. Both are set so that neither closes the preview.
        isCancelable = false

        dialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fullscreenimagepreview, container, false)
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // The dialog window exists by onStart, and resizing it here makes the frameless window
            // fill the screen instead of wrapping its content.
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new loader is built for each view. ImageDecoderDecoder needs the ImageDecoder API from
        // Android P on, so older devices get GifDecoder to keep animated images playing.
        val imageLoader = ImageLoader.Builder(view.context).componentRegistry(
            ComponentRegistry.Builder().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder())
                } else {
                    add(GifDecoder())
                }
            }.build()
        ).build()
        
        val imageView: ImageView = requireView().findViewById<AppCompatImageView>(R.id.fullscreenpreview_image)
                
        val request =
             ImageRequest.Builder(imageView.context).data(imagePath).target(imageView).build()
    
        // enqueue loads the image in the background and sets the result on imageView when it is
        // ready.
        imageLoader.enqueue(request)

        requireView().findViewById<StyleableImageButton>(R.id.fullscreenpreview_close).setOnClickListener {
            dismiss()
        }

        // Dismisses on the finger lift (ACTION_UP). Finger down is claimed so the lift arrives;
        // other actions return false and are left unhandled.
        view.setOnTouchListener { touchedView, event ->

            if (event.action != MotionEvent.ACTION_UP) {
                event.action == MotionEvent.ACTION_DOWN
            } else {
                dismiss()
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(imagePath: String): FullscreenImageDialogFragment = FullscreenImageDialogFragment().apply {
            val bundle = Bundle()

            bundle.putString("image_path", imagePath)

            arguments = bundle
        }
    }
}
