package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: when enabled, the chart draws each data set's colour and
 * label under the bars.
 */
public class Legend extends ComponentBase {
}
