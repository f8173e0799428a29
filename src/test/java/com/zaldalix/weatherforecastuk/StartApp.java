package com.zaldalix.weatherforecastuk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaldalix.weatherforecastuk.activity.ForecastActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens the app from the launcher intent, waits until the forecast has
 * arrived from the stand-in server, prints the screen's visible text and writes a screenshot.
 * Not a test of its own (surefire's default names leave it out); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForecastActivity_ activity = AppTestSupport.launchAndWaitForForecast();

        View screen = activity.getWindow().getDecorView();
        System.out.println("=== Visible text of the forecast screen ===");
        System.out.println(AppTestSupport.visibleText(screen));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("start-screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to " + file);
    }
}
