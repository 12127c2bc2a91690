package com.zenrania.changers.view.stepsgoal

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart

/**
 * The bar chart of the steps widget (home_steps_fragment's steps_bar_chart); StepsGoalFragment
 * configures and fills it.
 */
class StepsBarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BarChart(context, attrs, defStyle)
