// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

/** The data sets of a bar chart, their bar width (in x units) and how their values are written. */
public class BarData {
    private final List<BarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;
    private Typeface mValueTypeface;

    public BarData(BarDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() { return mDataSets; }

    public void setBarWidth(float width) { mBarWidth = width; }
    public float getBarWidth() { return mBarWidth; }

    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }

    /** Text size in dp. */
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTypeface(Typeface typeface) { mValueTypeface = typeface; }
    public Typeface getValueTypeface() { return mValueTypeface; }

    public float getXMin() { return extreme(true, true); }
    public float getXMax() { return extreme(true, false); }
    public float getYMin() { return extreme(false, true); }
    public float getYMax() { return extreme(false, false); }

    private float extreme(boolean x, boolean min) {
        // With no entries every extreme comes out as 0 here, unlike MPAndroidChart, whose
        // ChartData leaves Float.MAX_VALUE as the minimum and -Float.MAX_VALUE as the maximum.
        float result = 0f;
        boolean first = true;
        for (BarDataSet set : mDataSets) {
            for (BarEntry e : set.getValues()) {
                float v = x ? e.getX() : e.getY();
                if (first || (min ? v < result : v > result)) {
                    result = v;
                    first = false;
                }
            }
        }
        return result;
    }
}
