package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: the app turns it off (it fills its own day legend), so the
 * chart draws none.
 */
public class Legend extends ComponentBase {
}
