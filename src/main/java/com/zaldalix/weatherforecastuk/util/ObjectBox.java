/*
 * Holds the app's single BoxStore. init must run once, after the application CONTEXT is set,
 * because get returns null until then.
 */
package com.zaldalix.weatherforecastuk.util;

import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.MyObjectBox;

import io.objectbox.BoxStore;

public class ObjectBox {
    private static BoxStore boxStore;

    public static void init() {
        boxStore = MyObjectBox.builder().androidContext(WeatherForecastUKApplication.CONTEXT).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
