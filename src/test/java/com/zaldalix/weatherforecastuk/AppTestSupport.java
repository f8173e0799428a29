package com.zaldalix.weatherforecastuk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: the app's launcher start, waiting on the stand-in server's replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Opens the launcher activity from the launcher intent, through its lifecycle, as a user's tap does. */
    public static ActivityController<ForecastActivity_> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ForecastActivity_.class.getName());
        return Robolectric.buildActivity(ForecastActivity_.class, intent).setup();
    }

    /** Runs the main looper (where the app's network callbacks arrive) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of every shown TextView under the view, one per line, in layout order. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value != null && value.toString().trim().length() > 0) {
                text.append(value.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    /**
     * Hands the stand-in server the warnings it serves (GeoJSON as the warnings service gives it; its
     * times are moved to today by the server); null removes them.
     */
    public static void serveWarnings(String geoJson) {
        File file = new File(System.getProperty("standin.warnings"));
        try {
            if (geoJson == null) {
                Files.deleteIfExists(file.toPath());
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), geoJson.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
