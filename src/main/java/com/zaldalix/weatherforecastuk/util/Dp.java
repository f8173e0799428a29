package com.zaldalix.weatherforecastuk.util;

import android.content.Context;

public class Dp {

    // This code allows this class to not be instantiated
    private Dp() {
        super();
    }

    public static int dpToPixels(Context context, int dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest, e.g. 10dp at density 2.625 is 26.25, giving 26 px.
        return (int) (px + 0.5f);
    }

    public static int pixelsToDp(Context context, int px) {
        float dp = px / context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest, e.g. 26 px at density 2.625 is 9.90, giving 10dp.
        return (int) (dp + 0.5f);
    }

    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float spToPixels(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
