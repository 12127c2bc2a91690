/*
 * Shows a circular avatar: an image loaded asynchronously through Coil into a child ImageView or,
 * until and unless that load succeeds, a one-character fallback text over a tinted background.
 * Construction inflates the layout and finds the two children; when inflated from XML,
 * onFinishInflate then applies the stylesheet, whose background-color tints both children and
 * which also resets the fallback text. Each image setter either enqueues a Coil request whose
 * listener switches which child is visible, or shows the text right away for null input. In edit
 * mode nothing is inflated and the children stay unset.
 */
package com.zenrania.changers.view.shared

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import coil.clear
import coil.request.ImageRequest
import coil.request.ImageResult
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.network.ResourceStringProvider
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.stylesheet.StyleInfo
import com.zenrania.commonclient.stylesheet.StyleableView2 as StyleableView

class AvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), StyleableView {
    private val stringProvider: Translator = ResourceStringProvider(this.context, "allianz")
    override val styleInfo = StyleInfo()
    /**
     * Set only in initViews outside edit mode; any method touching these in edit mode would throw
     * on lateinit access.
     */
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    init {
        initViews(context, attrs, 0)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Returning here leaves imageView and textView uninitialised, so later entry points must
        // also skip edit mode, as onFinishInflate does.
        if (isInEditMode) return
        // With attachToRoot true the layout's children are added to this FrameLayout and this view
        // is returned, so the children are found on it.
        val rootView = LayoutInflater.from(this.context)
            .inflate(R.layout.avatar_view, this, true)
        readAttributes(attrs, context, defStyleAttr, com.zenrania.changers.R.styleable.StyleableTextView, 1, 0)
        imageView = rootView.findViewById(R.id.avatar_background)
        textView = rootView.findViewById(R.id.avatar_text)
    }

    /**
     * Shared request setup: circle crop, the fallback background as placeholder, error and
     * null-data image, and a listener that keeps the text showing until an image arrives.
     */
    private fun createImageRequestListener(): ImageRequest.Builder.() -> Unit = {
        transformations(coil.transform.CircleCropTransformation())
        placeholder(R.drawable.fallback_avatar_bg)
        error(R.drawable.fallback_avatar_bg)
        fallback(R.drawable.fallback_avatar_bg)
        listener(object : ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {
                // A new load hides any previous image and shows the text until the result comes
                // back.
                showFallbackText()
            }

            override fun onError(request: ImageRequest, throwable: Throwable) {
                showFallbackText()
            }

            // Only a successful load reveals the image; the text is GONE so it frees its space,
            // whereas showFallbackText makes the image INVISIBLE so its layout slot stays.
            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                imageView.visibility = View.VISIBLE
                textView.visibility = View.GONE
            }

        })
    }

    private fun showFallbackText() {
        textView.visibility = View.VISIBLE
        imageView.visibility = View.INVISIBLE

    }

    fun applyStyle() {
        val stylesheet = styleInfo.stylesheet

        // Without a background-color entry the current tints are left unchanged.
        stylesheet.getStyle("background-color")?.let {

            val colorStateList = Colour.parse(it).let {
                ViewUtils.toColorStateList(it)
            }

            setTint(colorStateList)
        }

        StyleableTextView.applyStylesheet(textView, stylesheet)
        // Overwrites any earlier fallback text with the first character of app_name, so user text
        // must be set after styling, that is after onFinishInflate.
        setFallbackText(stringProvider.formatSingle(R.string.app_name))
    }

    fun clearImage() {
        // Coil's clear cancels any pending request on the view and drops its image, so a late
        // result cannot reappear over the text.
        imageView.clear()
        showFallbackText()
    }

    fun setImageUri(uri: Uri?) {

        // enqueue returns a non-null Disposable, so the elvis branch runs only for a null uri;
        // visibility changes for a real uri arrive later through the listener.
        uri?.run {
            coil.Coil.imageLoader(imageView.context)
                .enqueue(ImageRequest.Builder(imageView.context)
                    .data(uri)
                    .target(imageView)
                    .apply(createImageRequestListener())
                    .build()
                )
        } ?: showFallbackText()
    }

    fun setImageUrl(url: String?) {
        // Same flow as setImageUri with a String as data; a null url shows the text immediately.
        url?.run {
            coil.Coil.imageLoader(imageView.context)
                .enqueue(ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .apply(createImageRequestListener())
                    .build()
                )
        } ?: showFallbackText()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) return
        applyStyle()
    }

    /**
     * Loads an in-memory drawable through Coil so it gets the same circle crop and visibility
     * handling; the builder block repeats createImageRequestListener inline.
     */
    fun setDrawable(drawable: Drawable?) {

        drawable?.run {
            coil.Coil.imageLoader(imageView.context)
                .enqueue(ImageRequest.Builder(imageView.context)
                    .data(drawable)
                    .target(imageView)
                    .apply {
                        transformations(coil.transform.CircleCropTransformation())
                        placeholder(R.drawable.fallback_avatar_bg)
                        error(R.drawable.fallback_avatar_bg)
                        fallback(R.drawable.fallback_avatar_bg)
                        listener(object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {
                                showFallbackText()
                            }

                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                showFallbackText()
                            }

                            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                imageView.visibility = View.VISIBLE
                                textView.visibility = View.GONE
                            }

                        })
                    }
                    .build()
                )
        } ?: showFallbackText()
    }

    fun setFallbackText(text: CharSequence?) {
        // Keeps only the first character: "Maria" gives "M"; null, empty or blank text such as "
        // " falls back to the first character of app_name.
        val userString = if (text != null && text.isNotBlank()) {
            text.subSequence(0, 1)
        } else {
            stringProvider.formatSingle(R.string.app_name).subSequence(0, 1)
    }
        com.sydalio.android.Sydalio.setText(textView, userString)
    }

    /**
     * Applies the same tint to both children's backgrounds, so the image area and the fallback
     * text share one colour.
     */
    fun setTint(colorStateList: ColorStateList) {
        imageView.backgroundTintList = colorStateList
        textView.backgroundTintList = colorStateList
    }
}
