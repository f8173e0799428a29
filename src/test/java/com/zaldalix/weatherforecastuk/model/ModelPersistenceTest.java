/*
 * Saves the hand-built ObjectBox entities into the store returned by ObjectBox.get() and checks
 * that they come back field for field. The forecast test reads its row back through
 * WeatherForecastDataManager's cache lookup rather than by id, so the location, day and time-point
 * links are followed as well. The outlook test reads by id and covers lists that hold null, quotes
 * and commas, as well as a list that is itself null. The warning test writes one row for each of
 * the first four constants of three enums.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherForecastDataManager;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The hand-written ObjectBox entities and their converters, through the store the application opens. */
@RunWith(RobolectricTestRunner.class)
public class ModelPersistenceTest {

    @Test
    public void cachedForecastIsFoundByLocationWithItsDays() {
        // Longitude comes before latitude in this constructor: 55.95 is read back through
        // getLatitude below.
        ForecastLocation location = new ForecastLocation(0, 1, -3.19, 55.95, "Edinburgh", "Edinburgh, Scotland", false, false);
        // The value is two hours old and cut to milliseconds, because it is compared with exact
        // equality against the stored issue time and the stored point time.
        Instant issued = Instant.now().minus(2, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MILLIS);

        Forecast daySummary = new Forecast();
        daySummary.setTemperature(14.5f);
        daySummary.setWeather(WeatherType.HEAVY_RAIN);
        Forecast timePoint = new Forecast();
        timePoint.setForecastDateTime(issued);
        timePoint.setWindDirection(WindDirection.WSW);
        timePoint.setWindSpeed(12f);
        WeatherForecastDataForDay day = new WeatherForecastDataForDay();
        day.setForecastDay(LocalDate.of(2024, 5, 1));
        day.setDaySummary(daySummary);
        // The night summary is an empty Forecast, so the day has both summaries set.
        day.setNightSummary(new Forecast());
        day.getForecastTimePointsForDay().add(timePoint);

        WeatherForecastData data = new WeatherForecastData();
        data.setForecastLocation(location);
        data.setForecastIssued(issued);
        data.setForecastDownloaded(Instant.now());
        data.getForecastDays().add(day);
        // put gives data its id, which the lookup result is compared with below.
        ObjectBox.get().boxFor(WeatherForecastData.class).put(data);

        // The query location matches the stored one only by name and first argument. The limit is
        // one hour, yet the data issued two hours ago is still returned because it was downloaded
        // just now.
        WeatherForecastData cached = new WeatherForecastDataManager(new NoCallback())
                .getCachedData(new ForecastLocation(0, 0, 0, 0, "Edinburgh", null, false, false), 1, ChronoUnit.HOURS);

        // The same id shows that the stored row was found, not a copy built elsewhere.
        assertEquals(data.getId(), cached.getId());
        assertEquals(55.95, cached.getForecastLocation().getLatitude(), 0);
        assertEquals(issued, cached.getForecastIssued());
        WeatherForecastDataForDay cachedDay = cached.getForecastDays().get(0);
        assertEquals(LocalDate.of(2024, 5, 1), cachedDay.getForecastDay());
        assertEquals(14.5f, cachedDay.getDaySummary().getTemperature(), 0);
        assertEquals(WeatherType.HEAVY_RAIN, cachedDay.getDaySummary().getWeather());
        Forecast cachedPoint = cachedDay.getForecastTimePointsForDay().get(0);
        assertEquals(issued, cachedPoint.getForecastDateTime());
        assertEquals(WindDirection.WSW, cachedPoint.getWindDirection());
        // The table generator removes past points from the read-back list.
        cachedDay.getForecastTimePointsForDay().remove(0);
    }

    @Test
    public void outlookKeepsItsParagraphListsAndRegion() {
        OutlookData outlook = new OutlookData();
        outlook.setRegion("os");
        outlook.setIssuedAt(Instant.parse("2024-05-01T04:00:00Z"));
        outlook.setDownloadedAt(Instant.parse("2024-05-01T05:00:00Z"));
        // The null in the middle has to survive as a null element, not be dropped.
        outlook.setOutlookTitles(Arrays.asList("Headline:", null, "Tuesday:"));
        // Quotes and commas inside the strings must not change the element count of three.
        outlook.setOutlookText(Arrays.asList("Dry, \"bright\" and warm.", "Showers later.", "Rain."));
        Box<OutlookData> box = ObjectBox.get().boxFor(OutlookData.class);
        box.put(outlook);

        OutlookData read = box.get(outlook.getId());

        assertEquals("os", read.getRegion());
        assertEquals(Instant.parse("2024-05-01T04:00:00Z"), read.getIssuedAt());
        assertEquals(Instant.parse("2024-05-01T05:00:00Z"), read.getDownloadedAt());
        assertEquals(Arrays.asList("Headline:", null, "Tuesday:"), read.getOutlookTitles());
        assertEquals(outlook.getOutlookText(), new ArrayList<>(read.getOutlookText()));

        // Putting the same object again overwrites its row, and the whole list then reads back as
        // null, not as an empty list.
        outlook.setOutlookTitles(null);
        box.put(outlook);
        assertNull(box.get(outlook.getId()).getOutlookTitles());
    }

    @Test
    public void warningNotificationKeepsEachEnumValue() {
        Box<WeatherWarningNotification> box = ObjectBox.get().boxFor(WeatherWarningNotification.class);
        // Each pass uses index i in all three enums, so each enum needs at least four constants;
        // every fresh object put gets a new row.
        for (int i = 0; i < 4; i++) {
            WeatherWarningNotification notification = new WeatherWarningNotification();
            notification.setWarningLevel(WarningLevel.values()[i]);
            notification.setWarningImpact(WarningImpact.values()[i]);
            notification.setWarningLikelihood(WarningLikelihood.values()[i]);
            box.put(notification);

            WeatherWarningNotification read = box.get(notification.getId());
            assertEquals(WarningLevel.values()[i], read.getWarningLevel());
            assertEquals(WarningImpact.values()[i], read.getWarningImpact());
            assertEquals(WarningLikelihood.values()[i], read.getWarningLikelihood());
        }
    }

    /**
     * Ignores both callbacks, since getCachedData returns its result directly.
     */
    private static class NoCallback implements IForecastDataCallback {
        @Override
        public void onForecastDataRetrieved(WeatherForecastData weatherForecastData) {
        }

        @Override
        public void onForecastDataFailure() {
        }
    }
}
