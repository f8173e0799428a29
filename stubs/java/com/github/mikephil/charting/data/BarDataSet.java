/*
 * Holds a labelled list of bar entries and a list of colours, which the bar chart reads through
 * IBarDataSet; setColor and setColors replace all the colours, and getColor cycles through them by
 * stack-segment index.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet: a labelled list of bar entries with their colours. The
 * shadow and border colours are kept; the chart draws neither (no shadow or border width is set).
 */
public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private int barShadowColor = Color.LTGRAY;
    private int barBorderColor = Color.BLACK;
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
        colors.add(Color.rgb(100, 150, 220));
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors)
            this.colors.add(color);
    }

    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }

    public void setBarBorderColor(int color) {
        barBorderColor = color;
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
