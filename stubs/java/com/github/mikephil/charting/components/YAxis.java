package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: a vertical value axis, left or right of the bars.
 */
public class YAxis extends AxisBase {
}
