package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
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
 * axes' labels from their formatters, optional grid lines, legend and description. It does not
 * react to touch.
 */
public class BarChart extends View {
    private static final float BAR_WIDTH = 0.8f;
    private static final int Y_LABEL_COUNT = 6;

    private BarData data;
    private Description description;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
        gridPaint.setColor(0xFFBBBBBB);
        gridPaint.setStrokeWidth(1);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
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
        touchEnabled = enabled;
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
        YAxis valueAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        float bottomValue = valueAxis.getAxisMinimum(yMin);
        float topValue = valueAxis.getAxisMaximum(yMax == bottomValue ? bottomValue + 1 : yMax);
        float textHeight = textPaint.getTextSize();
        float pad = textHeight / 2;

        // The bars' rectangle, leaving room for the labels drawn around it.
        RectF content = new RectF(pad, pad + textHeight / 2, getWidth() - pad, getHeight() - pad - textHeight / 2);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled())
            content.left += labelWidth(axisLeft, bottomValue, topValue) + pad;
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled())
            content.right -= labelWidth(axisRight, bottomValue, topValue) + pad;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.TOP)
            content.top += textHeight + pad;
        if (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
            content.bottom -= textHeight + pad;
        if (legend.isEnabled())
            content.bottom -= textHeight + pad;
        if (content.width() <= 0 || content.height() <= 0 || topValue <= bottomValue)
            return;

        float left = xMin - 0.5f, right = xMax + 0.5f;
        float xScale = content.width() / (right - left);
        float yScale = content.height() / (topValue - bottomValue);

        drawValueAxis(canvas, axisLeft, content, bottomValue, topValue, content.left - pad, Paint.Align.RIGHT);
        drawValueAxis(canvas, axisRight, content, bottomValue, topValue, content.right + pad, Paint.Align.LEFT);

        if (xAxis.isEnabled()) {
            // One label per whole x value, skipping values where labels would overlap.
            int step = 1;
            if (xLabels) {
                float widest = Math.max(textPaint.measureText(xAxis.getFormattedLabel(xMin)), textPaint.measureText(xAxis.getFormattedLabel(xMax)));
                step = Math.max(1, (int) Math.ceil((widest + pad) / xScale));
            }
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int x = (int) Math.ceil(xMin); x <= xMax; x += step) {
                float px = content.left + (x - left) * xScale;
                if (xAxis.isDrawGridLinesEnabled())
                    canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
                if (xLabels) {
                    float py = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - pad : content.bottom + pad + textHeight;
                    canvas.drawText(xAxis.getFormattedLabel(x), px, py, textPaint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(content);
        float zeroY = content.bottom - (0 - bottomValue) * yScale;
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
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getColor(0));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float top = content.bottom - (e.getY() - bottomValue) * yScale;
                    canvas.drawText(valueAxis.getFormattedLabel(e.getY()), (barLeft + barRight) / 2, Math.min(top, zeroY) - pad / 2, textPaint);
                }
            }
        }
        canvas.restore();

        float y = getHeight() - pad;
        if (legend.isEnabled()) {
            // A colour square and the label of each data set, left to right.
            float x = content.left;
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (IBarDataSet set : data.getDataSets()) {
                barPaint.setColor(set.getColor(0));
                canvas.drawRect(x, y - textHeight * 0.8f, x + textHeight * 0.8f, y, barPaint);
                x += textHeight;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + textHeight;
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - pad, y, textPaint);
        }
    }

    private static float[] stack(BarEntry e) {
        return e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
    }

    private float labelWidth(AxisBase axis, float bottomValue, float topValue) {
        float widest = 0;
        for (int i = 0; i < Y_LABEL_COUNT; i++)
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(bottomValue + i * (topValue - bottomValue) / (Y_LABEL_COUNT - 1))));
        return widest;
    }

    /** Grid lines and labels of a value axis at evenly spaced values from bottom to top. */
    private void drawValueAxis(Canvas canvas, YAxis axis, RectF content, float bottomValue, float topValue, float labelX, Paint.Align align) {
        if (!axis.isEnabled())
            return;
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = bottomValue + i * (topValue - bottomValue) / (Y_LABEL_COUNT - 1);
            float py = content.bottom - i * content.height() / (Y_LABEL_COUNT - 1);
            if (axis.isDrawGridLinesEnabled())
                canvas.drawLine(content.left, py, content.right, py, gridPaint);
            if (axis.isDrawLabelsEnabled())
                canvas.drawText(axis.getFormattedLabel(value), labelX, py + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
