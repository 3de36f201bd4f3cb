/*
 * Stand-in for MPAndroidChart's PieChart: a plain view that draws the slices of its data set as
 * arcs proportional to their values (coloured from the data set, starting at the rotation angle),
 * with an optional hole and translucent ring, grown in by animateXY, and the no-data text when no
 * data is set. A tap on a slice highlights it (pushed out by the selection shift) when enabled.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Description description = new Description();
    /**
     * Description and Legend are only stored for configuring: onDraw never draws a description
     * text or a legend, while MPAndroidChart draws both.
     */
    private final Legend legend = new Legend();
    private PieData data;
    private String noDataText = "No chart data available.";
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;               // percent of the pie radius
    private float transparentCircleRadius = 55f;  // percent of the pie radius
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int highlighted = -1;
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    /**
     * Stored only: no value or label text is drawn on the slices, so this flag has no visible
     * effect, unlike MPAndroidChart, where it shows the values as percentages of the total.
     */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }
    public void setHoleColor(int color) { holeColor = color; invalidate(); }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; invalidate(); }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; invalidate(); }
    public void setHoleRadius(float percent) { holeRadius = percent; invalidate(); }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; invalidate(); }
    public void setRotationAngle(float angle) { rotationAngle = angle % 360f; invalidate(); }
    /** Stored only: the stand-in never turns the pie by dragging. */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Grows the slices from nothing to full size over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float total(IPieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.abs(set.getEntryForIndex(i).getValue());
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (data == null) {
            if (noDataText != null && noDataText.length() > 0) {
                paint.setColor(Color.GRAY);
                paint.setTextSize(dp(12));
                canvas.drawText(noDataText, cx, cy, paint);
            }
            return;
        }
        IPieDataSet set = data.getDataSet();
        float sum = set == null ? 0f : total(set);
        if (sum <= 0f) return;
        float shift = dp(set.getSelectionShift());
        float radius = Math.min(cx, cy) - shift;
        if (radius <= 0f) return;
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * phase;
            if (sweep > 0f) {
                float gap = set.getSliceSpace() > 0f ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
                float mid = (float) Math.toRadians(start + sweep / 2f);
                float off = i == highlighted ? shift : 0f;
                float x = cx + (float) Math.cos(mid) * off, y = cy + (float) Math.sin(mid) * off;
                oval.set(x - radius, y - radius, x + radius, y + radius);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
    }

    /** Index of the slice under (x, y), or -1. */
    private int sliceAt(float x, float y) {
        IPieDataSet set = data == null ? null : data.getDataSet();
        float sum = set == null ? 0f : total(set);
        if (sum <= 0f) return -1;
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(set.getSelectionShift());
        double dist = Math.hypot(dx, dy);
        if (dist > radius || (drawHole && dist < radius * holeRadius / 100f)) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 720f) % 360f;
        float acc = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            acc += Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (angle < acc) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            // Only the drawn highlight changes; there is no selection listener to tell, whereas
            // MPAndroidChart reports the tapped entry to its OnChartValueSelectedListener.
            highlighted = index == highlighted ? -1 : index;
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
