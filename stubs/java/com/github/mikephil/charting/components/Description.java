package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: a chart's description text. The app sets none (null),
 * so the chart draws none.
 */
public class Description extends ComponentBase {
}
