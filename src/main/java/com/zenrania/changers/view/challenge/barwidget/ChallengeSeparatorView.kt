/*
 * Separator row in the challenge bar widget that shows a translated label next to one value,
 * formatted as a distance, a CO2 weight or points. Each setData overload sets the value's style
 * class before writing its text, and the weight overload also colours the value by its sign.
 */
package com.zenrania.changers.view.challenge.barwidget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.annotation.StringRes

import com.zenrania.changers.allianz.R
import com.zenrania.changers.app.App
import com.zenrania.changers.domain.model.shared.Distance
import com.zenrania.changers.domain.model.shared.Weight
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator

import javax.inject.Inject

/**
 * Styleable results separator
 */
class ChallengeSeparatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BarWidgetLayoutBase(context, attrs, defStyleAttr) {

    /**
     * This is a lateinit field, so reading it before it has been injected throws; setLabel and
     * every setData need it set first.
     */
    @Inject
    lateinit var translation: Translator

    private val labelView: StyleableTextView
    private val valueView: StyleableTextView

    /**
     * Inflates the layout into this view and then looks up both text views. The label's style
     * class is fixed here, while the value's class is chosen by whichever setData runs.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.home_challenge_results_separator, this, true)
        labelView = findViewById(R.id.view_challenge_separator_label)
        labelView.styleInfo.setClassNames(listOf(".challenge-widget-section-bar-title"))
        valueView = findViewById(R.id.view_challenge_separator_value)
    }

    fun setData(distance: Distance) {
        valueView.styleInfo.setClassNames(listOf(".challenge-widget-section-bar-distance-em"))
        com.sydalio.android.Sydalio.setText(valueView, ValueFormatter.formatDistance(translation, distance, App.distanceUnit))
    }

    fun setLabel(@StringRes labelRes: Int) {
        com.sydalio.android.Sydalio.setText(labelView, ValueFormatter.parseHtml(translation.formatSingle(labelRes)))
    }

    fun setData(weight: Weight) {
        valueView.styleInfo.setClassNames(listOf(".challenge-widget-section-bar-co2-em"))
        com.sydalio.android.Sydalio.setText(valueView, ValueFormatter.formatWeight(translation, weight, App.weightUnit))

        // Negative kilograms get the emissions colour, and zero or more counts as a saving: -2.5
        // kg is coloured with emissionsColor, and 0 kg with savingsColor.
        if (weight.kg < 0f) {
            valueView.setTextColor(CategoryResources.emissionsColor)
        } else {
            // actual saving
            valueView.setTextColor(CategoryResources.savingsColor)
        }
    }

    /**
     * The amount is formatted as recoins and styled with the point class; this overload sets no
     * colour.
     */
    fun setData(amount: Float) {
        valueView.styleInfo.setClassNames(listOf(".challenge-widget-section-bar-point-em"))
        com.sydalio.android.Sydalio.setText(valueView, ValueFormatter.formatRecoins(translation, amount))
    }
}
