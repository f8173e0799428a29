package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.WeatherForecastData;
import com.zaldalix.weatherforecastuk.model.WeatherForecastDataForDay;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.model.WindDirection;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Log;
import com.zaldalix.weatherforecastuk.util.Safe;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX style parser that converts the Met Office 5 day forecast xml into WeatherForecastData.  In this case the
 * parser doesn't keep the entire structure in memory at one time, rather as soon as each element or
 * data item is read it is added directly to the corresponding model object
 */
public class MetOffice5DayXmlForecastSaxParser extends DefaultHandler {
    private Forecast daySummaryModel;
    private Forecast nightSummaryModel;
    private Forecast forecastForTimestep;
    private LocalDate date;
    private LocalTime time;
    private List<Forecast> timeSteps;
    /**
     * Holds a time step whose local date differs from its enclosing Day until the next Day starts.
     * A step deferred after the last Day is never added.
     */
    private Forecast deferredTimestep;
    private StringBuilder builder;
    /**
     * End tags never clear this, so it stays at the last section entered until another section
     * starts.
     */
    private Section currentSection = null;
    private WeatherForecastData completeWeatherDataModel = new WeatherForecastData();


    public MetOffice5DayXmlForecastSaxParser() {
        builder = new StringBuilder();
    }

    /**
     * Returns null on any failure, including the runtime exceptions thrown from the callbacks
     * below.
     */
    public WeatherForecastData parse(byte[] text) {
        completeWeatherDataModel.setForecastDownloaded(Instant.now());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            parser.parse(new ByteArrayInputStream(text), this);
        } catch (Exception e) {
            Log.e(this, "Failed to parse Met Office 5 day hourly forecast", e);
            if (text != null) {
                Log.e(this, "   Text was: " + new String(text));
            }
            return null;
        }
        return getWeatherDataModel();
    }

    /**
     * External entities are never fetched; they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("uoms".equals(qName) || "uoms".equals(localName)) {
            // Values inside the units section are ignored
            currentSection = Section.UNITS;

        } else if ("DayValues".equals(qName) || "DayValues".equals(localName)) {
            currentSection = Section.DAY_VALUES;
        } else if ("NightValues".equals(qName) || "NightValues".equals(localName)) {
            currentSection = Section.NIGHT_VALUES;
        } else if ("TimeStep".equals(qName) || "TimeStep".equals(localName)) {
            currentSection = Section.TIME_STEP;
            forecastForTimestep = new Forecast();
            // A time without exactly three colon-separated fields, or a missing Day date, makes
            // LocalDateTime.of throw. That aborts the whole parse.
            time = convertTimeToExpectedFormat(attributes.getValue("time"));
            LocalDateTime forecastDate = LocalDateTime.of(date, time);
            // The time attribute is read as UTC.
            forecastForTimestep.setForecastDateTime(forecastDate.toInstant(ZoneOffset.UTC));
        } else if ("Day".equals(qName) || "Day".equals(localName)) {
            timeSteps = new ArrayList<>();
            // A time step that belonged to this day but arrived within the previous day is deferred until now,
            // so it goes at the start of this day's list.
            if (deferredTimestep != null) {
                timeSteps.add(deferredTimestep);
                deferredTimestep = null;
            }
            daySummaryModel = new Forecast();
            nightSummaryModel = new Forecast();
            date = convertDateToExpectedFormat(attributes.getValue("date"));
        } else if ("Forecast".equals(qName) || "Forecast".equals(localName)) {
            // The dataDate attribute holds the time the forecast was issued
            String forecastDate = attributes.getValue("dataDate");
            completeWeatherDataModel.setForecastIssued(DateUtil.getInstantFor(forecastDate, null));
        }
        // Clearing here means each value element's text is exactly its own content.
        builder.setLength(0);
    }

    private LocalTime convertTimeToExpectedFormat(String time) {
        // Time comes as hours, minutes and seconds separated by colons; the seconds are dropped
        LocalTime result = null;
        if (time != null) {
            // e.g. "15:00:00" gives 15:00, and "15:00" gives null. Fields that aren't numbers
            // throw NumberFormatException.
            StringTokenizer st = new StringTokenizer(time, ":");
            if (st.countTokens() == 3) {
                result = LocalTime.of(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
            }
        }
        return result;
    }

    private LocalDate convertDateToExpectedFormat(String date) {
        LocalDate result;
        try {
            // Expects yyyy-MM-dd. On failure date becomes null, and the next TimeStep in this Day
            // aborts the parse.
            result = LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (Exception e) {
            Log.e("WeatherForecastUK", "Failed to parse date: " + date, e);
            result = null;
        }
        return result;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (nodeIs("f", qName, localName)) {
            // Value elements outside a day, night or time step section have no model. The null
            // this gives throws and aborts the parse.
            getCurrentSectionModel().setFeelsLike(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("wg", qName, localName)) {
            getCurrentSectionModel().setWindGust(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("uv", qName, localName)) {
            getCurrentSectionModel().setUv(Safe.safeInt(builder.toString()));
        } else if (nodeIs("p", qName, localName)) {
            getCurrentSectionModel().setPressure(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("pp", qName, localName)) {
            getCurrentSectionModel().setPrecipitationProbability(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("h", qName, localName)) {
            getCurrentSectionModel().setRelativeHumidity(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("wt", qName, localName)) {
            WeatherType wt = WeatherType.fromId(Safe.safeInt(builder.toString()));
            getCurrentSectionModel().setWeather(wt);
        } else if (nodeIs("t", qName, localName)) {
            getCurrentSectionModel().setTemperature(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("v", qName, localName)) {
            getCurrentSectionModel().setVisibility(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("wd", qName, localName)) {
            getCurrentSectionModel().setWindDirection(WindDirection.valueOf(builder.toString()));
        } else if (nodeIs("ws", qName, localName)) {
            getCurrentSectionModel().setWindSpeed(Safe.safeFloat(builder.toString()));
        } else if (nodeIs("aq", qName, localName)) {
            getCurrentSectionModel().setAirQuality(Safe.safeInt(builder.toString()));
        } else if ("TimeStep".equals(qName) || "TimeStep".equals(localName)) {
            // The UTC instant is converted back to a local date. For a zone one hour ahead of UTC,
            // a 23:00 step on a Day's date falls at 00:00 the next day and is deferred.
            if (date.equals(forecastForTimestep.getForecastDateTime().atZone(DateUtil.ZONE_ID_UK).toLocalDate())) {
                // The forecast for this timestep is for the current day.  Simply add it on the end of the list
                timeSteps.add(forecastForTimestep);
            } else {
                // The forecast is for the next day (the first day in a consecutive set of forecasts).  We will add it to the start of
                // the next days forecast.
                deferredTimestep = forecastForTimestep;
            }
        } else if ("Day".equals(qName) || "Day".equals(localName)) {
            //  We're at the end of the data for this day so we can create the model.  We can then start from a clean slate for the next day
            WeatherForecastDataForDay forecastForDay = new WeatherForecastDataForDay();
            // Each Day end appends one entry. A step deferred during this Day goes into the next
            // Day's list, not this one.
            forecastForDay.setForecastDay(date);
            forecastForDay.setDaySummary(daySummaryModel);
            forecastForDay.setNightSummary(nightSummaryModel);
            forecastForDay.setForecastTimePointsForDay(timeSteps);
            completeWeatherDataModel.getForecastDays().add(forecastForDay);
        }
    }

    /**
     * There are some forecast elements in the forecast which use exactly the same names but mean different things.  We need
     * to be aware of that at the same time as being permissive of whether namespaces are included or not.
     */
    private boolean nodeIs(String nodeName, String qName, String localName) {
        // Inside the units section every element is ignored, so unit definitions that reuse value
        // names like "t" or "wd" don't overwrite forecast values.
        return (nodeName.equals(qName) || nodeName.equals(localName)) && currentSection != Section.UNITS;
    }

    private Forecast getCurrentSectionModel() {
        Forecast result = null;
        if (currentSection == Section.DAY_VALUES) {
            result = daySummaryModel;
        } else if (currentSection == Section.NIGHT_VALUES) {
            result = nightSummaryModel;
        } else if (currentSection == Section.TIME_STEP) {
            result = forecastForTimestep;
        }
        // Outside the day, night and time step sections there is no model, so null is returned.
        return result;
    }


    private WeatherForecastData getWeatherDataModel() {
        return completeWeatherDataModel;
    }

    private enum Section {
        UNITS, DAY_VALUES, NIGHT_VALUES, TIME_STEP
    }

}
