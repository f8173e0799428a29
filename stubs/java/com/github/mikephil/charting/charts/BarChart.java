package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (3.0.x API): a view that draws each entry of its data as a
 * bar at its x (stacked values one on top of the other, each in its data set's colour), with the
 * left axis's labels from its formatter. The app turns off the grid lines, x labels, right axis,
 * value texts, legend and description, so the stand-in draws none of them. It does not react to
 * touch.
 */
public class BarChart extends View {
    private static final float BAR_WIDTH = 0.8f;
    private static final int Y_LABEL_COUNT = 6;

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(Description description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        // The data's extent: x from the first to the last entry, y from the lowest to the highest
        // stack point, always including 0 where the bars start.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                float sum = 0;
                for (float v : stack(e)) {
                    sum += v;
                    yMin = Math.min(yMin, sum);
                    yMax = Math.max(yMax, sum);
                }
            }
        }
        if (xMin > xMax)
            return;
        float bottomValue = axisLeft.getAxisMinimum(yMin);
        float topValue = axisLeft.getAxisMaximum(yMax == bottomValue ? bottomValue + 1 : yMax);
        float textHeight = textPaint.getTextSize();
        float pad = textHeight / 2;

        // The bars' rectangle, leaving room for the left axis's labels.
        RectF content = new RectF(pad, pad + textHeight / 2, getWidth() - pad, getHeight() - pad - textHeight / 2);
        content.left += labelWidth(bottomValue, topValue) + pad;
        if (content.width() <= 0 || content.height() <= 0 || topValue <= bottomValue)
            return;

        float left = xMin - 0.5f, right = xMax + 0.5f;
        float xScale = content.width() / (right - left);
        float yScale = content.height() / (topValue - bottomValue);

        // The left axis's labels at evenly spaced values from bottom to top.
        textPaint.setColor(axisLeft.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = bottomValue + i * (topValue - bottomValue) / (Y_LABEL_COUNT - 1);
            float py = content.bottom - i * content.height() / (Y_LABEL_COUNT - 1);
            canvas.drawText(axisLeft.getFormattedLabel(value), content.left - pad, py + textHeight / 3, textPaint);
        }

        canvas.save();
        canvas.clipRect(content);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float barLeft = content.left + (e.getX() - BAR_WIDTH / 2 - left) * xScale;
                float barRight = barLeft + BAR_WIDTH * xScale;
                float sum = 0;
                float[] values = stack(e);
                for (int s = 0; s < values.length; s++) {
                    float from = content.bottom - (sum - bottomValue) * yScale;
                    sum += values[s];
                    float to = content.bottom - (sum - bottomValue) * yScale;
                    barPaint.setColor(set.getColor(s));
                    canvas.drawRect(barLeft, Math.min(from, to), barRight, Math.max(from, to), barPaint);
                }
            }
        }
        canvas.restore();
    }

    private static float[] stack(BarEntry e) {
        return e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
    }

    private float labelWidth(float bottomValue, float topValue) {
        float widest = 0;
        for (int i = 0; i < Y_LABEL_COUNT; i++)
            widest = Math.max(widest, textPaint.measureText(axisLeft.getFormattedLabel(bottomValue + i * (topValue - bottomValue) / (Y_LABEL_COUNT - 1))));
        return widest;
    }
}
