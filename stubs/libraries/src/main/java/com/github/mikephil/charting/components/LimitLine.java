// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal line at a fixed value of a Y axis. */
public class LimitLine extends ComponentBase {
    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.rgb(237, 91, 91);
    private float mLineWidth = 2f;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }
    public String getLabel() { return mLabel; }

    public void setLineColor(int color) { mLineColor = color; }
    public int getLineColor() { return mLineColor; }

    /** Line width in dp, kept between 0.2 and 12 as the library does. */
    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(12f, width)); }
    public float getLineWidth() { return mLineWidth; }
}
