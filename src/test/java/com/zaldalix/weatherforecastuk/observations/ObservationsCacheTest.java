package com.zaldalix.weatherforecastuk.observations;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IObservationsDataCallback;
import com.zaldalix.weatherforecastuk.data.handler.IObservationsDataHandler;
import com.zaldalix.weatherforecastuk.data.handler.MetOfficeObservationsJsonDataHandler;
import com.zaldalix.weatherforecastuk.data.manager.ObservationsDataManager;
import com.zaldalix.weatherforecastuk.model.ObservationsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.temporal.ChronoUnit;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Where the observations come from: the primary host, then the backup, then a cache under a day old. */
@RunWith(RobolectricTestRunner.class)
public class ObservationsCacheTest {

    /** A name the JVM's hosts file doesn't know: its request fails at once. */
    private static final String DOWN = "https://observations-down.invalid";

    private Object result;

    @Test
    public void primaryThenBackupThenCacheUnderADay() throws Exception {
        Instant fiveHoursAgo = Instant.now().minus(5, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
        cache(fiveHoursAgo);

        // Over an hour old: the primary host is asked.
        assertTrue(fresh(retrieve()));

        // The primary down: the backup answers.
        cache(fiveHoursAgo);
        assertTrue(fresh(retrieve(DOWN, "https://weather-app-backup.example")));

        // Both down: the cache under a day old stands in.
        cache(fiveHoursAgo);
        assertEquals(fiveHoursAgo, ((ObservationsData) retrieve(DOWN, DOWN)).getObservationDataDate());

        // Both down and the cache over a day old: failure.
        cache(Instant.now().minus(25, ChronoUnit.HOURS));
        assertEquals("failed", retrieve(DOWN, DOWN));
    }

    private static boolean fresh(Object data) {
        return ((ObservationsData) data).getObservationDataDate().isAfter(Instant.now().minus(1, ChronoUnit.HOURS));
    }

    private void cache(Instant dataDate) {
        WeatherForecastUKApplication.getSharedPreferences().edit()
                .putString(ObservationsDataManager.OBSERVATIONS_DATA, ObservationsScreenTest.observationsJson(dataDate)).commit();
    }

    /** Retrieves through the manager, with the given hosts in place of its own when there are any. */
    private Object retrieve(String... hosts) throws Exception {
        result = null;
        ObservationsDataManager manager = new ObservationsDataManager(new IObservationsDataCallback() {
            @Override
            public void onObservationsDataRetrieved(ObservationsData observationsData) {
                result = observationsData;
            }

            @Override
            public void onObservationsDataFailed() {
                result = "failed";
            }
        });
        if (hosts.length > 0) {
            Queue<IObservationsDataHandler> handlers = new ArrayDeque<>();
            for (String host : hosts) {
                handlers.add(new MetOfficeObservationsJsonDataHandler(host));
            }
            Field field = ObservationsDataManager.class.getDeclaredField("handlers");
            field.setAccessible(true);
            field.set(manager, handlers);
        }
        manager.retrieveObservationsData(false, false);
        AppTestSupport.waitFor("the observations", () -> result != null, 30000);
        return result;
    }
}
