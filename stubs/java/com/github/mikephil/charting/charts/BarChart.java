/*
 * A stand-in for MPAndroidChart's BarChart (the chart library is not served by the registry):
 * a View that draws its BarData as grouped bars (one bar per entry per data set, in the set's
 * colour, scaled to the largest value) with the x labels, a value axis, a legend and the
 * description. Only the members Graph_updated calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private BarData data;
    private String description = "";
    private long animStart, animDuration;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(11 * sp);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(1f);
        setWillNotDraw(false);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Grows the bars in over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // durationMillisX is ignored in this stub: only the bar heights grow, over
        // durationMillisY, while MPAndroidChart's animateXY also animates along the x axis over
        // durationMillisX.
        animStart = SystemClock.uptimeMillis();
        animDuration = durationMillisY;
        invalidate();
    }

    private static String format(float v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        float textH = textPaint.getTextSize();
        int w = getWidth(), h = getHeight();
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data message
        // in the view.
        if (data == null || data.getXVals().isEmpty()) return;
        float phaseY = animDuration <= 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - animStart) / (float) animDuration);
        float max = data.getYMax() > 0 ? data.getYMax() : 1f;
        List<BarDataSet> sets = data.getDataSets();
        int groups = data.getXVals().size();

        float left = getPaddingLeft() + textPaint.measureText(format(max)) + 6 * d;
        float right = w - getPaddingRight() - 8 * d;
        float top = getPaddingTop() + textH * 2 + 4 * d;
        float legendTop = h - getPaddingBottom() - textH - 6 * d;
        float bottom = legendTop - textH - 8 * d;
        if (right <= left || bottom <= top) return;
        float plotH = bottom - top, groupW = (right - left) / groups;

        // value axis: five grid lines from 0 to the largest value
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            float y = bottom - plotH * i / 4f;
            canvas.drawLine(left, y, right, y, linePaint);
            canvas.drawText(format(max * i / 4f), left - 4 * d, y + textH / 3, textPaint);
        }

        // bars, grouped by x index, one slot per data set
        float barW = groupW * 0.8f / sets.size();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            barPaint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float x0 = left + e.getXIndex() * groupW + groupW * 0.1f + s * barW;
                // This stub clamps negative values to zero, so their bars have no height at the
                // baseline, while MPAndroidChart draws negative bars below zero.
                float y0 = bottom - plotH * Math.max(0f, e.getVal()) / max * phaseY;
                canvas.drawRect(x0, y0, x0 + barW, bottom, barPaint);
                if (phaseY >= 1f) canvas.drawText(format(e.getVal()), x0 + barW / 2, y0 - 2 * d, textPaint);
            }
        }

        // x labels under their groups
        List<String> labels = data.getXVals();
        for (int i = 0; i < labels.size(); i++) {
            CharSequence fit = TextUtils.ellipsize(labels.get(i), textPaint, groupW - 2 * d, TextUtils.TruncateAt.END);
            canvas.drawText(fit, 0, fit.length(), left + (i + 0.5f) * groupW, bottom + textH + 2 * d, textPaint);
        }

        // legend: a colour square and the set's label, in set order
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x = getPaddingLeft() + 4 * d;
        for (BarDataSet set : sets) {
            barPaint.setColor(set.getColor());
            canvas.drawRect(x, legendTop, x + textH, legendTop + textH, barPaint);
            x += textH + 4 * d;
            canvas.drawText(set.getLabel(), x, legendTop + textH * 0.85f, textPaint);
            x += textPaint.measureText(set.getLabel()) + 12 * d;
        }

        if (description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getPaddingTop() + textH, textPaint);
        }
        if (phaseY < 1f) postInvalidateOnAnimation();
    }
}
