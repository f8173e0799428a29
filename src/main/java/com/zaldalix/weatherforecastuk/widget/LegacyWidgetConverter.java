/*
 * Provides convertOldWidgets, which takes a context and performs no work.
 */
package com.zaldalix.weatherforecastuk.widget;

import android.content.Context;

public class LegacyWidgetConverter {

    public void convertOldWidgets(Context context) {
    }
}
