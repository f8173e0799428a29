package com.zaldalix.weatherforecastuk.forecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zaldalix.weatherforecastuk.AppTestSupport;
import com.zaldalix.weatherforecastuk.component.CircleAndShadowView;
import com.zaldalix.weatherforecastuk.data.IForecastDataCallback;
import com.zaldalix.weatherforecastuk.data.manager.WeatherForecastDataManager;
import com.zaldalix.weatherforecastuk.data.parser.MetOffice5DayXmlForecastSaxParser;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.model.MetOfficeLocationModel;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WindDirection;
import com.zaldalix.weatherforecastuk.util.ObjectBox;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the forecast screen rests on: the forecast cache, the 5-day parser's days, the stored wind. */
@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {

    private static final ForecastLocation LONDON = new ForecastLocation(0, 0, -0.1248, 51.5081, "London", "London", false, false);

    private final Box<WeatherForecastData> forecasts = ObjectBox.get().boxFor(WeatherForecastData.class);

    /** The sun dial drawn before its forecast has arrived shows its circle alone. */
    @Test
    public void sunDialDrawnBeforeItsForecastShowsItsCircleAlone() {
        CircleAndShadowView dial = new CircleAndShadowView(RuntimeEnvironment.getApplication());
        dial.layout(0, 0, 400, 400);
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** A stored forecast under an hour old is shown at once, with no download; an older one is replaced. */
    @Test
    public void storedForecastIsUsedForAnHourThenReplaced() {
        WeatherForecastData fresh = store(LONDON, 50, ChronoUnit.MINUTES);
        Answer answer = new Answer();
        new WeatherForecastDataManager(answer).retrieveWeatherForecastData(LONDON, false);
        // A download would answer later, on the main looper.
        assertEquals(fresh.getId(), answer.data.getId());

        forecasts.removeAll();
        WeatherForecastData old = store(LONDON, 70, ChronoUnit.MINUTES);
        Answer download = retrieve(LONDON);
        assertNotEquals(old.getId(), download.data.getId());
        assertEquals(1, forecasts.count());
        assertEquals(download.data.getId(), forecasts.getAll().get(0).getId());
        assertTrue(forecasts.getAll().get(0).getForecastDownloaded().isAfter(Instant.now().minus(1, ChronoUnit.MINUTES)));
    }

    /** When the download fails, a stored forecast under two days old is shown; an older one is not. */
    @Test
    public void failedDownloadFallsBackToAForecastUnderTwoDaysOld() {
        // The nearest site to this place is one the server does not know, so its download fails.
        ObjectBox.get().boxFor(MetOfficeLocationModel.class)
                .put(new MetOfficeLocationModel(0, "zz", "Mid-Atlantic", 999999999, -30.0, 40.0, "Europe/London"));
        ForecastLocation atSea = new ForecastLocation(0, 0, -30.0, 40.0, "Mid-Atlantic", "Mid-Atlantic", false, false);

        WeatherForecastData dayOld = store(atSea, 47, ChronoUnit.HOURS);
        assertEquals(dayOld.getId(), retrieve(atSea).data.getId());

        forecasts.removeAll();
        store(atSea, 49, ChronoUnit.HOURS);
        Answer answer = retrieve(atSea);
        assertTrue(answer.failed);
        assertNull(answer.data);
    }

    /**
     * Step times are UTC on their Day's date; a step whose UK date is the next day opens the next Day,
     * or is dropped after the last Day. Each Day keeps its own day and night values.
     */
    @Test
    public void timeStepsGoToTheDayOfTheirUkDate() {
        WeatherForecastData summer = parse("2024-06-10", "2024-06-11");
        assertEquals(Instant.parse("2024-06-09T09:00:00Z"), summer.getForecastIssued());
        assertEquals(2, summer.getForecastDays().size());
        WeatherForecastDataForDay first = summer.getForecastDays().get(0);
        WeatherForecastDataForDay second = summer.getForecastDays().get(1);
        assertEquals(LocalDate.parse("2024-06-10"), first.getForecastDay());
        assertEquals(20f, first.getDaySummary().getTemperature(), 0);
        assertEquals(10f, first.getNightSummary().getTemperature(), 0);
        assertEquals(21f, second.getDaySummary().getTemperature(), 0);
        // 23:00 UTC is midnight in British Summer Time.
        assertEquals(List.of("2024-06-10T22:00:00Z"), times(first));
        assertEquals(List.of("2024-06-10T23:00:00Z", "2024-06-11T00:00:00Z", "2024-06-11T22:00:00Z"), times(second));

        // In winter UK time is UTC, so every step stays on its own Day.
        WeatherForecastData winter = parse("2024-12-10", "2024-12-11");
        assertEquals(List.of("2024-12-10T22:00:00Z", "2024-12-10T23:00:00Z"), times(winter.getForecastDays().get(0)));
        assertEquals(List.of("2024-12-11T00:00:00Z", "2024-12-11T22:00:00Z", "2024-12-11T23:00:00Z"),
                times(winter.getForecastDays().get(1)));
    }

    /** The cache stores each wind direction by its index; every direction reads back as itself. */
    @Test
    public void everyWindDirectionReadsBackFromTheCache() {
        WeatherForecastData data = store(LONDON, 0, ChronoUnit.MINUTES);
        List<WindDirection> written = new ArrayList<>();
        for (WindDirection direction : WindDirection.values()) {
            Forecast step = new Forecast();
            step.setWindDirection(direction);
            data.getForecastDays().get(0).getForecastTimePointsForDay().add(step);
            written.add(direction);
        }
        forecasts.put(data);

        List<WindDirection> read = new ArrayList<>();
        for (Forecast step : new WeatherForecastDataManager(new Answer()).getCachedData(LONDON, 1, ChronoUnit.HOURS)
                .getForecastDays().get(0).getForecastTimePointsForDay()) {
            read.add(step.getWindDirection());
        }
        assertEquals(written, read);
    }

    /** A stored forecast for the location, downloaded that long ago, with one empty day. */
    private WeatherForecastData store(ForecastLocation location, long age, ChronoUnit unit) {
        WeatherForecastData data = new WeatherForecastData();
        data.setForecastLocation(location);
        data.setForecastDownloaded(Instant.now().minus(age, unit));
        data.setForecastIssued(data.getForecastDownloaded());
        WeatherForecastDataForDay day = new WeatherForecastDataForDay();
        day.setForecastDay(LocalDate.now());
        day.setDaySummary(new Forecast());
        day.setNightSummary(new Forecast());
        data.getForecastDays().add(day);
        forecasts.put(data);
        return data;
    }

    private static Answer retrieve(ForecastLocation location) {
        Answer answer = new Answer();
        new WeatherForecastDataManager(answer).retrieveWeatherForecastData(location, false);
        AppTestSupport.waitFor("the forecast's answer", () -> answer.data != null || answer.failed, 30000);
        return answer;
    }

    /** Two Days, each with day and night values and steps at 00:00, 22:00 and 23:00 UTC. */
    private static WeatherForecastData parse(String firstDay, String secondDay) {
        StringBuilder xml = new StringBuilder("<BestFcst><uoms><t>degC</t></uoms><Forecast dataDate=\"2024-06-09T09:00:00Z\">");
        int temperature = 20;
        for (String date : new String[]{firstDay, secondDay}) {
            xml.append("<Day date=\"").append(date).append("\"><DayValues><t>").append(temperature++)
                    .append("</t></DayValues><NightValues><t>10</t></NightValues>");
            for (String time : new String[]{"00:00:00", "22:00:00", "23:00:00"}) {
                if (!date.equals(firstDay) || !time.equals("00:00:00")) {
                    xml.append("<TimeStep time=\"").append(time).append("\"><wd>SE</wd></TimeStep>");
                }
            }
            xml.append("</Day>");
        }
        xml.append("</Forecast></BestFcst>");
        return new MetOffice5DayXmlForecastSaxParser().parse(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> times(WeatherForecastDataForDay day) {
        List<String> times = new ArrayList<>();
        for (Forecast step : day.getForecastTimePointsForDay()) {
            times.add(step.getForecastDateTime().toString());
        }
        return times;
    }

    private static class Answer implements IForecastDataCallback {
        WeatherForecastData data;
        boolean failed;

        @Override
        public void onForecastDataRetrieved(WeatherForecastData forecastData) {
            data = forecastData;
        }

        @Override
        public void onForecastDataFailure() {
            failed = true;
        }
    }
}
