/*
 * Tests the warning rules without any screen: which level a forecast day shows for a place, how
 * parsed GeoJSON polygons and their holes contain a point, and how WeatherWarningDataManager drops
 * ended warnings. The static helpers build warnings, warning sets and forecast days, all measured
 * from one shared NOW. The last test feeds the manager a success directly, then a failure with an
 * older cache written under its key, then a real retrieval against a bad answer, and reads each
 * delivery from one list in order.
 */
package com.zaldalix.weatherforecastuk.warnings;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.data.IWeatherWarningDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherWarningDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOfficeCdnV4WeatherWarningsJsonParser;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.WarningLevel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WeatherWarning;
import com.zaldalix.weatherforecastuk.model.WeatherWarnings;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.MapUtils;
import com.zaldalix.weatherforecastuk.util.WeatherWarningIconHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the warning jobs rest on: which level a forecast day shows, where a warning lies, which warnings have ended. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWarningRulesTest {

    /**
     * Fixed once when the class loads, so every warning window, download time and forecast day in
     * these tests is measured from the same instant.
     */
    static final Instant NOW = Instant.now();

    static WeatherWarning warning(String id, WarningLevel level, double latitude, double longitude, Instant from, Instant to) {
        WeatherWarning w = new WeatherWarning();
        w.setWarningId(id);
        w.setWarningLevel(level);
        w.setValidFrom(from);
        w.setValidTo(to);
        // Builds a square one degree on a side centred on the point, in GeoPoint's latitude-first
        // order. For example, a centre of 53.9, -1.0 spans latitude 53.4 to 54.4 and longitude
        // -1.5 to -0.5.
        w.addPolygon(Arrays.asList(new GeoPoint(latitude - 0.5, longitude - 0.5), new GeoPoint(latitude - 0.5, longitude + 0.5),
                new GeoPoint(latitude + 0.5, longitude + 0.5), new GeoPoint(latitude + 0.5, longitude - 0.5)));
        return w;
    }

    static WeatherWarnings warnings(WeatherWarning... list) {
        WeatherWarnings warnings = new WeatherWarnings();
        warnings.setDownloadedAt(NOW);
        // Wrapped in an ArrayList because Arrays.asList gives a fixed-size list that cannot have
        // items removed.
        warnings.setWarnings(new ArrayList<>(Arrays.asList(list)));
        return warnings;
    }

    static WeatherForecastDataForDay day(int fromToday) {
        WeatherForecastDataForDay day = new WeatherForecastDataForDay();
        // A day is the UK-zone date of NOW, moved forward by the given number of days.
        day.setForecastDay(DateUtil.getLocalDate(NOW).plusDays(fromToday));
        return day;
    }

    @Test
    public void aForecastDayShowsTheHighestLevelCoveringTheLocationThatDay() {
        // The constructor takes longitude before latitude, the reverse of GeoPoint. York therefore
        // sits at latitude 53.96, longitude -1.08, inside the yellow square (53.4 to 54.4, -1.5 to
        // -0.5) and the amber one (53.5 to 54.5, -1.7 to -0.7), but far south of the red one at
        // 56.5 to 57.5.
        ForecastLocation york = new ForecastLocation(0, 1, -1.08, 53.96, "York", null, false, false);
        // Midday of today's UK date, so the one-hour yellow window falls inside today's date
        // whatever the host's time zone is.
        Instant midday = DateUtil.getLocalDate(NOW).atTime(12, 0).atZone(DateUtil.getUKZoneId()).toInstant();
        WeatherWarnings warnings = warnings(
                warning("yellow", WarningLevel.YELLOW, 53.9, -1.0, midday, midday.plus(1, ChronoUnit.HOURS)),
                warning("amber-tomorrow", WarningLevel.AMBER, 54.0, -1.2, midday.plus(1, ChronoUnit.DAYS), midday.plus(2, ChronoUnit.DAYS)),
                warning("red-elsewhere", WarningLevel.RED, 57.0, -4.0, midday, midday.plus(3, ChronoUnit.DAYS)));
        WeatherWarningIconHelper helper = new WeatherWarningIconHelper();

        // Only the yellow hour covers today. The amber window runs from midday tomorrow to midday
        // on day 2, so day 2 shows amber. Day 3 is past it, and the red warning covers day 3 but
        // not York, so that day gives UNKNOWN.
        assertEquals(WarningLevel.YELLOW, helper.getWeatherWarningIconForDay(warnings, day(0), york));
        assertEquals(WarningLevel.AMBER, helper.getWeatherWarningIconForDay(warnings, day(2), york));
        assertEquals(WarningLevel.UNKNOWN, helper.getWeatherWarningIconForDay(warnings, day(3), york));

        WeatherForecastData forecast = new WeatherForecastData();
        forecast.getForecastDays().addAll(Arrays.asList(day(0), day(1), day(2)));
        // Across days 0 to 2 the forecast takes the highest level any day shows, so amber beats
        // today's yellow.
        assertEquals(WarningLevel.AMBER, helper.getWeatherWarningIconForForecast(warnings, forecast, york));
        forecast.getForecastDays().clear();
        forecast.getForecastDays().add(day(3));
        // With day 3 as the only day, no warning covers York, and the forecast result is UNKNOWN
        // like the day result.
        assertEquals(WarningLevel.UNKNOWN, helper.getWeatherWarningIconForForecast(warnings, forecast, york));
    }

    @Test
    public void aLocationIsInsideAParsedPolygonButNotInItsHole() {
        // Two polygons: a 4x4 degree square around the Midlands with a 1x1 hole, and a small square in Wales.
        String json = "{\"features\":[{\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":["
                + "[[[-4,51],[0,51],[0,55],[-4,55],[-4,51]],[[-2.5,52.5],[-1.5,52.5],[-1.5,53.5],[-2.5,53.5],[-2.5,52.5]]],"
                + "[[[-4.5,51.7],[-4.3,51.7],[-4.3,51.9],[-4.5,51.9],[-4.5,51.7]]]]},"
                + "\"properties\":{\"issuedDate\":\"2024-01-10T00:00:00Z\",\"weatherType\":[\"SNOW\"],\"warningLikelihood\":2,"
                + "\"warningImpact\":2,\"warningLevel\":\"YELLOW\",\"warningHeadline\":\"Snow\",\"warningId\":\"snow\","
                + "\"validFromDate\":\"2024-01-10T00:00:00Z\",\"validToDate\":\"2024-01-11T00:00:00Z\",\"affectedAreas\":[]}}]}";
        // The MultiPolygon holds two polygons, the first with an outer ring and a hole. The
        // warning comes back with two polygon lists.
        List<List<GeoPoint>> polygons = new MetOfficeCdnV4WeatherWarningsJsonParser().parse(json).getWarnings().get(0).getPolygons();

        // GeoJSON positions are longitude first: the outer ring spans latitude 51 to 55 and
        // longitude -4 to 0, and the hole spans latitude 52.5 to 53.5 and longitude -2.5 to -1.5.
        // The GeoPoints below are latitude first.
        assertEquals(2, polygons.size());
        assertTrue(MapUtils.isWithinPolygons(polygons, new GeoPoint(52.0, -3.0)));   // in the square
        assertFalse(MapUtils.isWithinPolygons(polygons, new GeoPoint(53.0, -2.0)));  // in its hole
        assertTrue(MapUtils.isWithinPolygons(polygons, new GeoPoint(51.8, -4.4)));   // in the small square
        assertFalse(MapUtils.isWithinPolygons(polygons, new GeoPoint(56.0, -3.0)));  // outside both
    }

    @Test
    public void endedWarningsAreDroppedBeforeTheyAreShownOrCached() throws Exception {
        List<WeatherWarnings> shown = new ArrayList<>();
        // Records every delivery in order, from both managers in this test, so shown.get(n) is the
        // n-th delivery.
        IWeatherWarningDataCallback callback = new IWeatherWarningDataCallback() {
            @Override
            public void onWeatherWarningsRetrieved(WeatherWarnings warnings) {
                shown.add(warnings);
            }

            @Override
            public void onWeatherWarningFailure() {
            }
        };
        WeatherWarningDataManager manager = new WeatherWarningDataManager(callback);

        // Calling onHandlerSuccess directly delivers a result with no download. The two windows
        // end one minute either side of NOW, so "current" counts as unended only while the checks
        // run within that minute.
        manager.onHandlerSuccess(warnings(
                warning("ended", WarningLevel.RED, 52, -1, NOW.minus(1, ChronoUnit.DAYS), NOW.minus(1, ChronoUnit.MINUTES)),
                warning("current", WarningLevel.YELLOW, 52, -1, NOW.minus(1, ChronoUnit.DAYS), NOW.plus(1, ChronoUnit.MINUTES))));

        assertEquals("current", shown.get(0).getWarnings().get(0).getWarningId());
        assertEquals(1, shown.get(0).getWarnings().size());
        // The cached copy was saved with download time NOW, inside the one-hour window asked for,
        // so it comes back and must already lack the ended warning.
        WeatherWarnings cached = manager.getCachedData(1, ChronoUnit.HOURS);
        assertEquals(1, cached.getWarnings().size());
        assertEquals("current", cached.getWarnings().get(0).getWarningId());

        // Every host failing: the fallback to a cache from 2 hours ago drops what has ended since.
        WeatherWarnings older = warnings(
                warning("ended", WarningLevel.RED, 52, -1, NOW.minus(1, ChronoUnit.DAYS), NOW.minus(1, ChronoUnit.MINUTES)),
                warning("current", WarningLevel.YELLOW, 52, -1, NOW.minus(1, ChronoUnit.DAYS), NOW.plus(1, ChronoUnit.MINUTES)));
        // Two hours old, so this cache is older than the one-hour window used above; the failure
        // path still delivers it.
        older.setDownloadedAt(NOW.minus(2, ChronoUnit.HOURS));
        // Overwrites the cache under the manager's own key. The commit writes synchronously, so
        // the data is stored before onHandlerFailed runs.
        WeatherForecastUKApplication.getSharedPreferences().edit().putString(WeatherWarningDataManager.WEATHER_WARNINGS, older.toJson()).commit();
        // The private handlers queue is emptied by reflection, so the failure that follows has no
        // handler left to try, as when every host fails.
        Field handlers = WeatherWarningDataManager.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Queue<?>) handlers.get(manager)).clear();
        manager.onHandlerFailed();
        // The second delivery comes from the two-hour-old cache, with "ended" removed even though
        // it was stored.
        assertEquals(1, shown.get(1).getWarnings().size());
        assertEquals("current", shown.get(1).getWarnings().get(0).getWarningId());

        // An answer that isn't the feed is a failure on both hosts, so those cached warnings stay shown.
        AppTestSupport.serveWarnings("Down for maintenance");
        try {
            // A new manager sharing the same callback and the cache written above; its delivery
            // becomes the third entry in shown.
            new WeatherWarningDataManager(callback).retrieveWeatherWarningData(true);
            AppTestSupport.waitFor("both hosts", () -> shown.size() == 3, 30000);
        } finally {
            // Set back to null in finally, so a timed-out wait does not leave the bad answer
            // served to later tests.
            AppTestSupport.serveWarnings(null);
        }
        // The third delivery still holds the "current" warning from the cache written above.
        assertEquals("current", shown.get(2).getWarnings().get(0).getWarningId());
    }
}
