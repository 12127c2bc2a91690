/*
 * Shows an image with a progress bar, inflated into this FrameLayout and set up from XML
 * attributes first, then through two public properties. imageDrawable pushes its value to the
 * image view. progressVisible shows or hides the bar and owns one ObjectAnimator that fills the
 * bar's progress from 0 to 100 once over five seconds. The attribute reading in init goes through
 * these setters, so the binding and fields declared above it must be initialised first.
 */
package com.zenrania.changers.home.wheel

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.zenrania.changers.R
import com.zenrania.changers.binding.HomeWheelButtonBinding

class HomeWheelButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: HomeWheelButtonBinding = HomeWheelButtonBinding.inflate(LayoutInflater.from(context), this, true)

    private var attributeFlag = false

    var imageDrawable: Drawable? = null
        set(value) {
            field = value
            binding.homeButtonImage.setImageDrawable(value)
        }

    /**
     * Kept so that hiding the bar can cancel the running fill; it is null while progressVisible is
     * false.
     */
    private var progressAnimator: ObjectAnimator? = null

    var progressVisible = false
        set(value) {
            // Assigning the same value returns early, so setting true twice does not restart the
            // fill.
            if (value == field) {
                return
            }
            field = value
            if (progressVisible) {
                binding.homeButtonProgressBar.visibility = View.VISIBLE
                progressAnimator = ObjectAnimator.ofFloat(binding.homeButtonProgressBar, "progress", 0.0f, 100.0f).apply {
                    duration = 5000
                    interpolator = DecelerateInterpolator()
                }
                progressAnimator?.start()
            } else {
                binding.homeButtonProgressBar.visibility = View.INVISIBLE
                progressAnimator?.cancel()
                progressAnimator = null
                binding.homeButtonProgressBar.clearAnimation()
            }
            invalidate()
            requestLayout()
        }

    /**
     * Its 0 initializer runs before init, and init then replaces it with the attribute value.
     */
    private var color: Int = 0

    init {
        attrs?.let { attributeSet ->
            // indices into R.styleable.HomeButtonView
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.HomeButtonView, 0, 0).apply {
                try {
                    imageDrawable = getDrawable(1)
                    color = getColor(4, -1)
                    progressVisible = getBoolean(3, false)
                    attributeFlag = getBoolean(2, false)
                } finally {
                    recycle()
                }
            }

            binding.homeButtonProgressBar.apply {
                color = this@HomeWheelButtonView.color
            }
            binding.homeButtonImage.apply {
                setImageDrawable(this@HomeWheelButtonView.imageDrawable)
            }
            if (progressVisible) { // start animation
                // When the attribute is true, the setter call above has already started an
                // animator; it is cancelled so that only this one runs.
                progressAnimator?.cancel()
                progressAnimator = ObjectAnimator.ofFloat(binding.homeButtonProgressBar, "progress", 0.0f, 100.0f).apply {
                    duration = 5000
                    interpolator = DecelerateInterpolator()
                }
                progressAnimator?.start()
            } else {
                binding.homeButtonProgressBar.visibility = View.INVISIBLE
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A ViewGroup does not pass its enabled state to its children, so the image is updated
        // here by hand.
        binding.homeButtonImage.isEnabled = enabled
    }
}
