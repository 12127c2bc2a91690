// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right); bars and limit lines are placed on its range. */
public class YAxis extends AxisBase {
    private boolean mDrawZeroLine;

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
}
