/*
 * Fixed colour constants for bar charts: a main colour for each of five days, plus a companion
 * colour for the same day number. Each value is parsed once from its hex string when the interface
 * is initialised.
 */
package com.zaldalix.weatherforecastuk.component;

import android.graphics.Color;

public interface BarChartColors {

    int DAY_1_COLOR = Color.parseColor("#4cb5f5");
    int DAY_2_COLOR = Color.parseColor("#A2c523");
    int DAY_3_COLOR = Color.parseColor("#c99e10");
    int DAY_4_COLOR = Color.parseColor("#B194E3");
    int DAY_5_COLOR = Color.parseColor("#de7a22");

    int DAY_1_SUB_COLOR = Color.parseColor("#8ACBF2");
    int DAY_2_SUB_COLOR = Color.parseColor("#C7E06C");
    int DAY_3_SUB_COLOR = Color.parseColor("#F5CF51");
    int DAY_4_SUB_COLOR = Color.parseColor("#CCBCE8");
    int DAY_5_SUB_COLOR = Color.parseColor("#F5AD6E");
}
