// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

/** One bar: its x position and its value, or the values of its stacked parts. */
public class BarEntry {
    private final float mX;
    private final float mY;
    private final float[] mYVals;

    public BarEntry(float x, float y) {
        mX = x;
        mY = y;
        mYVals = null;
    }

    /** A stacked bar; its value is the sum of the parts. */
    public BarEntry(float x, float[] vals) {
        mX = x;
        mYVals = vals;
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        mY = sum;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }

    /** The stacked parts, or null for a plain bar. */
    public float[] getYVals() { return mYVals; }
    public boolean isStacked() { return mYVals != null; }
}
