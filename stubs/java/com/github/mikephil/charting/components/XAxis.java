package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: the horizontal axis. The app turns its labels and grid lines
 * off, so the chart draws nothing of it and its position is not kept.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }
}
