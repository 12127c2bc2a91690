// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which no registry serves.
// It draws the bars of its BarData in their colours, their values, the x labels and the limit
// lines; grid, borders, legend, description, markers and touch are not drawn or handled.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** A bar chart view. */
public class BarChart extends ViewGroup {
    private static final float MIN_OFFSET_DP = 15f;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawMarkers = true;
    private boolean mDrawBorders;
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mFitBars;
    private float[] mViewPortOffsets;
    private final float[] mExtraOffsets = new float[4];
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;

    public BarChart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() { return mData; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    /** Widens the x range by half a bar on each side so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) { mFitBars = enabled; }

    /** Fixed offsets in pixels around the bars; the automatic and extra offsets no longer apply. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /** Extra offsets in dp added to the automatic ones. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setExtraBottomOffset(float offset) { mExtraOffsets[3] = offset; }

    /** Grows the bars from the x axis over the given time. */
    public void animateY(int durationMillis) { animate(0, durationMillis); }

    /** Shows the bars from left to right and grows them over the given times. */
    public void animateXY(int durationMillisX, int durationMillisY) { animate(durationMillisX, durationMillisY); }

    private void animate(int durationX, int durationY) {
        if (durationX > 0) {
            mPhaseX = 0f;
            phaseAnimator(durationX, true).start();
        }
        mPhaseY = 0f;
        phaseAnimator(durationY, false).start();
    }

    private ValueAnimator phaseAnimator(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            if (x) {
                mPhaseX = (float) a.getAnimatedValue();
            } else {
                mPhaseY = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        return animator;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing at all, unlike MPAndroidChart, which writes its
        // no-data text across the view instead.
        if (mData == null || mData.getDataSets().isEmpty()) {
            return;
        }
        RectF content = contentRect();
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        float xMin = mData.getXMin() - half;
        float xMax = mData.getXMax() + half;
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float yMin = mAxisLeft.minimumFor(mData.getYMin());
        float yMax = mAxisLeft.maximumFor(mData.getYMax());
        float xScale = content.width() / (xMax - xMin);

        canvas.save();
        canvas.clipRect(content);
        mPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            int shown = (int) Math.ceil(set.getValues().size() * mPhaseX);
            int part = 0;
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getValues().get(i);
                float left = content.left + (e.getX() - mData.getBarWidth() / 2f - xMin) * xScale;
                float right = left + mData.getBarWidth() * xScale;
                float[] parts = e.isStacked() ? e.getYVals() : new float[] {e.getY()};
                float below = 0f;
                float above = 0f;
                for (float v : parts) {
                    float from = v < 0 ? below : above;
                    float to = from + v;
                    if (v < 0) {
                        below = to;
                    } else {
                        above = to;
                    }
                    mPaint.setColor(set.getColor(part++));
                    canvas.drawRect(left, toPixelY(from, yMin, yMax, content), right, toPixelY(to, yMin, yMax, content), mPaint);
                }
            }
        }
        canvas.restore();

        drawValues(canvas, content, xMin, xScale, yMin, yMax);
        drawLimitLines(canvas, content, mAxisLeft);
        drawLimitLines(canvas, content, mAxisRight);
        drawXLabels(canvas, content, xMin, xScale);
    }

    private void drawValues(Canvas canvas, RectF content, float xMin, float xScale, float yMin, float yMax) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mData.getValueTypeface());
        mPaint.setTextSize(dp(mData.getValueTextSize()));
        mPaint.setColor(mData.getValueTextColor());
        float gap = dp(4.5f);
        for (BarDataSet set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            int shown = (int) Math.ceil(set.getValues().size() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getValues().get(i);
                float x = content.left + (e.getX() - xMin) * xScale;
                float top = toPixelY(e.getY(), yMin, yMax, content);
                float y = mDrawValueAboveBar ? top - gap : top + gap + mPaint.getTextSize();
                canvas.drawText(formatValue(e.getY()), x, y, mPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        float min = axis.minimumFor(mData.getYMin());
        float max = axis.maximumFor(mData.getYMax());
        mPaint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : axis.getLimitLines()) {
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            // Only the line is drawn and the LimitLine's label is never written, unlike
            // MPAndroidChart, which draws the label beside its line.
            float y = toPixelY(line.getLimit(), min, max, content);
            canvas.drawLine(content.left, y, content.right, y, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void drawXLabels(Canvas canvas, RectF content, float xMin, float xScale) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float y = bottom ? content.bottom + mPaint.getTextSize() : content.top - dp(2f);
        // Labels sit at the x of each entry of the first data set, unlike MPAndroidChart, which
        // places them at steps it works out over the axis range.
        for (BarEntry e : mData.getDataSets().get(0).getValues()) {
            String label = mXAxis.getFormattedLabel(e.getX());
            float x = content.left + (e.getX() - xMin) * xScale;
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float w = mPaint.measureText(label) / 2f;
                x = Math.max(w, Math.min(getWidth() - w, x));
            }
            canvas.drawText(label, x, y, mPaint);
        }
    }

    private RectF contentRect() {
        if (mViewPortOffsets != null) {
            return new RectF(mViewPortOffsets[0], mViewPortOffsets[1],
                    getWidth() - mViewPortOffsets[2], getHeight() - mViewPortOffsets[3]);
        }
        float labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? dp(mXAxis.getTextSize()) + dp(4f) : 0f;
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        return new RectF(dp(MIN_OFFSET_DP + mExtraOffsets[0]),
                dp(MIN_OFFSET_DP + mExtraOffsets[1]) + (bottom ? 0f : labels),
                getWidth() - dp(MIN_OFFSET_DP + mExtraOffsets[2]),
                getHeight() - dp(MIN_OFFSET_DP + mExtraOffsets[3]) - (bottom ? labels : 0f));
    }

    private float toPixelY(float value, float min, float max, RectF content) {
        float range = max > min ? max - min : 1f;
        return content.bottom - (value * mPhaseY - min) / range * content.height();
    }

    private static String formatValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
