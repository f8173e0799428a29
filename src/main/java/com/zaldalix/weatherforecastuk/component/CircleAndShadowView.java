/*
 * Custom view that draws a shaded circle holding a half-circle sun arc. Once a forecast is given,
 * it also draws the current temperature, a countdown to the next sunset or sunrise, a weather
 * icon, wind speed and chance of rain. The current time is taken once, in the UK offset, at
 * construction. setForecastInfo stores the forecast and, through setLocation, works out today's
 * sunrise and sunset for the location. onDraw then uses drawSunriseSunsetArc, calculateSunsetArc
 * and getTimeUntilSunsetOrSunrise, which each compare that stored time with sunrise and sunset;
 * until setForecastInfo is called, only the plain circle is drawn.
 */
package com.zaldalix.weatherforecastuk.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.model.Forecast;
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.Calendar;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public class CircleAndShadowView extends View {

    Paint circlePaint;
    Paint arcPaint;
    Paint sunProgressPaint;
    Paint temperaturePaint;
    Paint sunsetInPaint;
    Paint headlinePaint;
    /**
     * Time of day in the UK offset, set once in each constructor and not updated anywhere in this
     * class.
     */
    private LocalTime now;
    private LocalTime sunrise;
    private LocalTime sunset;
    private ForecastLocation forecastLocation;
    private Forecast currentForecast;

    public CircleAndShadowView(Context context) {
        super(context);
        now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
        initialise();
    }

    public CircleAndShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
        initialise();
    }

    public CircleAndShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
        initialise();
    }

    public CircleAndShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
        initialise();
    }

    /**
     * Builds each Paint once so onDraw reuses them. The circle paint carries a grey shadow of
     * radius 10 with no offset, and the three text paints are centre-aligned, so the x passed to
     * drawText is the middle of the text.
     */
    private void initialise() {

        // Paint object for drawing in blue
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.rgb(188,209,242));
        circlePaint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.GRAY);

        sunProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunProgressPaint.setColor(Color.YELLOW);
        sunProgressPaint.setStrokeWidth(10);
        sunProgressPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.GRAY);
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);

        temperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temperaturePaint.setColor(Color.WHITE);
        temperaturePaint.setStrokeWidth(3);
        temperaturePaint.setStyle(Paint.Style.FILL);
        temperaturePaint.setTextSize(Dp.spToPixels(getContext(),100));
        temperaturePaint.setTextAlign(Paint.Align.CENTER);

        sunsetInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunsetInPaint.setColor(Color.WHITE);
        sunsetInPaint.setStrokeWidth(2);
        sunsetInPaint.setStyle(Paint.Style.FILL);
        sunsetInPaint.setTextSize(Dp.spToPixels(getContext(),18));
        sunsetInPaint.setTextAlign(Paint.Align.CENTER);

        headlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headlinePaint.setColor(Color.WHITE);
        headlinePaint.setStrokeWidth(2);
        headlinePaint.setStyle(Paint.Style.FILL);
        headlinePaint.setTextSize(Dp.spToPixels(getContext(),40));
        headlinePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The sun arc is drawn once setForecastInfo has given sunrise and sunset, which
     * drawSunriseSunsetArc compares now against.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Retrieve the width and height of this View, so we know where the center is
        int width = getWidth();
        int height = getHeight();

        // Calculate the center of this View
        float centerX = width / 2;
        // Both halves use integer division, so an odd width or height rounds down before becoming
        // a float.
        float centerY = height / 2;

        // The radius comes from the height alone, leaving a 20px margin top and bottom; e.g.
        // height 800 gives centerY 400 and radius 380, so the circle spans y 20..780.
        float radius = centerY - 20;
        // Draw a Circle at the center of this View
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // draw arc showing how far along the day is
        int left = (int) (centerX - radius);
        int top = (int) (centerY - radius);
        int right = (int) (centerX + radius);
        int bottom = (int) (centerY + radius);

        // The sun arc's box is inset 60px from the circle on every side; in the example above,
        // top2 is 80 and bottom2 is 720.
        int left2 = left + 60;
        int right2 = right - 60;
        int top2 = top + 60;
        int bottom2 = bottom - 60;

        if (sunrise != null && sunset != null) {
            drawSunriseSunsetArc(canvas, centerX, centerY, left2, top2, right2, bottom2);
        }

        if(currentForecast != null){

            // The temperature is rounded to whole degrees and drawn with its baseline 50px above
            // centre and 10px right of it; the countdown's baseline sits 50px above the inner
            // box's bottom (670 in the example).
            canvas.drawText(Math.round(currentForecast.getTemperature().floatValue()) + "°", centerX + 10, centerY - 50, temperaturePaint);
            canvas.drawText(getTimeUntilSunsetOrSunrise(), centerX, bottom2 - 50, sunsetInPaint);

            // The icons and labels below use fixed pixel offsets from the circle's left edge: a
            // 150px weather icon at 150px, wind speed centred at 400px, a 75px raindrop at 500px,
            // and the rounded precipitation percentage centred at 615px.
            Drawable weatherIcon = ContextCompat.getDrawable(getContext(),currentForecast.getWeather().getBasicResourceId());
            weatherIcon.setBounds(left + 150, (int) centerY + 30, left + 150 + 150, (int) centerY + 30 + 150);
            weatherIcon.draw(canvas);

            canvas.drawText(Math.round(currentForecast.getWindSpeed().floatValue()) + "mph", left + 150 + 150 + 100, (int) centerY + 30 + 100, sunsetInPaint);

            Drawable popIcon = ContextCompat.getDrawable(getContext(),R.drawable.raindrop_icon);
            popIcon.setBounds(left + 150 + 350, (int) centerY + 60, left + 150 + 350 + 75, (int) centerY + 60 + 75);
            popIcon.draw(canvas);

            canvas.drawText(Math.round(currentForecast.getPrecipitationProbability().floatValue()) + "%", left + 150 + 465, (int) centerY + 30 + 100, sunsetInPaint);
        }
    }

    private void drawSunriseSunsetArc(Canvas canvas, float centerX, float centerY, float left2, float top2, float right2, float bottom2) {
        // Android measures arc angles clockwise from 3 o'clock, so starting at 180° and sweeping
        // 180° traces the upper half from the left side over the top to the right. The grey track
        // is always the full half; the coloured arc covers the share returned by
        // calculateSunsetArc.
        float sunArcDegrees = 180;

        // Outside daylight the progress arc turns black, and below, the sunset icon moves to the
        // left end and sunrise to the right, so the arc reads as the night running from the last
        // sunset to the next sunrise.
        if(now.isAfter(sunset) || now.isBefore(sunrise)){
            sunProgressPaint.setColor(Color.BLACK);
        }else{
            sunProgressPaint.setColor(Color.YELLOW);
        }
        canvas.drawArc(left2, top2, right2, bottom2, sunArcDegrees, 180, false, arcPaint);
        canvas.drawArc(left2, top2, right2, bottom2, sunArcDegrees, calculateSunsetArc(), false, sunProgressPaint);

        Drawable sunriseIcon = ContextCompat.getDrawable(getContext(),R.drawable.sunrise);
        Drawable sunsetIcon = ContextCompat.getDrawable(getContext(),R.drawable.sunset);
        Drawable sunIcon1;
        Drawable sunIcon2;
        if(now.isAfter(sunset) || now.isBefore(sunrise)){
            sunIcon1 = sunsetIcon;
            sunIcon2 = sunriseIcon;
        }else{
            sunIcon1 = sunriseIcon;
            sunIcon2 = sunsetIcon;
        }

        // Icons are 80px squares centred horizontally on the arc's left and right ends; their
        // vertical position uses half of bottom2 as an absolute coordinate, e.g. bottom2 720
        // places them at y 400..480.
        sunIcon1.setBounds((int) (left2 - 40), (int) (bottom2/2 + 40), (int) left2 + 40, (int) (bottom2/2 + 80 + 40));
        sunIcon1.draw(canvas);
        sunIcon2.setBounds((int) (right2 - 40), (int) (bottom2/2 + 40), (int) right2 + 40, (int) (bottom2/2 + 80 + 40));
        sunIcon2.draw(canvas);
    }

    /**
     * Sunrise and sunset for the current date are the SunriseSunsetCalculator library's official
     * times in the Europe/London zone, kept only as times of day in the UK offset.
     */
    private void setLocation(ForecastLocation forecastLocation) {
        this.forecastLocation = forecastLocation;

        Location location = new Location(forecastLocation.getLatitude(), forecastLocation.getLongitude());
        final SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, "Europe/London");

        sunrise = getLocalTimeFromCalendar(calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()));
        sunset = getLocalTimeFromCalendar(calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()));
    }

    /**
     * The epoch milliseconds are converted with the UK offset for that instant, and then the date
     * is dropped.
     */
    private LocalTime getLocalTimeFromCalendar(Calendar cal){
        Instant instant = Instant.ofEpochMilli(cal.getTimeInMillis());
        LocalDateTime localDateTime = LocalDateTime.ofInstant(
                instant, DateUtil.getUKTimezoneOffset(instant));
        return localDateTime.toLocalTime();
    }

    /**
     * Returns how many of the arc's 180 degrees to fill, as the share of the current day or night
     * that has passed; with sunrise 06:00 and sunset 18:00, noon is 21600 of 43200 seconds, giving
     * 90. Returns 0 if either time is missing.
     */
    private int calculateSunsetArc(){

        if(sunrise == null || sunset == null){
            return 0;
        }

        float arcDegrees = 180;
        float secondsInEarth = 86400;

        // Before sunrise the night began at yesterday's sunset, so a full day is added; at 03:00
        // with the times above, 32400 of 43200 night seconds have passed, giving 135.
        // amountDayPassed is the same sum, used only for the log line.
        if(now.isBefore(sunrise)){
            // 1 before sunrise

            // secondsInEarth - sunset + sunrise (seconds from last sunset to next sunrise)
            int totalSecondsTillSunrise = (int) (secondsInEarth - sunset.toSecondOfDay() + sunrise.toSecondOfDay());
            // now - sunset + secondsInEarth (seconds from last sunset to now)
            int amountDayPassed = (int) (secondsInEarth - sunset.toSecondOfDay() + now.toSecondOfDay());
            Log.d(this, "consumed: "+amountDayPassed + ", total: " + totalSecondsTillSunrise + ", arc degrees: " + Math.round(((float) amountDayPassed/totalSecondsTillSunrise) * arcDegrees));

            //  (now - sunset) + secondsInEarth (seconds since last sunset)
            int timeSinceLastSunset = (int) (secondsInEarth - sunset.toSecondOfDay() + now.toSecondOfDay());

            return Math.round(((float) timeSinceLastSunset / totalSecondsTillSunrise) * arcDegrees);
        }else if(now.isAfter(sunset)){
            // 2 past sunset

            // secondsInEarth - sunset + sunrise (total night seconds)
            int totalNightSeconds = (int) (secondsInEarth - sunset.toSecondOfDay() + sunrise.toSecondOfDay());
            // now - sunset ((amount of night passed))
            int amountNightPassed = now.toSecondOfDay() - sunset.toSecondOfDay();
            // After sunset the night started today, so no wrap is needed; at 21:00, 10800 of 43200
            // seconds gives 45.
            return Math.round(((float) amountNightPassed/totalNightSeconds) * arcDegrees);

        }else{
            // 3 from sunrise to sunset
            int totalDaySeconds = sunset.toSecondOfDay() - sunrise.toSecondOfDay();
            // At exactly sunrise or sunset neither earlier test matches, so this branch returns 0
            // or 180.
            int amountOfDayPassed = now.toSecondOfDay() - sunrise.toSecondOfDay();
            return Math.round(((float) amountOfDayPassed/totalDaySeconds) * arcDegrees);
        }
    }

    /**
     * Counts down to the next event. Before sunrise it counts to today's sunrise; after sunset it
     * wraps past midnight to tomorrow, reusing today's sunrise time; otherwise it counts to
     * sunset. At 21:00 with sunrise 06:00, 86400 − 75600 + 21600 = 32400 s gives "Sunrise in 9h
     * 0m", and 45 minutes before sunset gives "Sunset in 45m". Returns an empty string before
     * sunrise and sunset are known.
     */
    private String getTimeUntilSunsetOrSunrise(){
        if(sunrise == null || sunset == null){
            return "";
        }

        int differenceInSeconds;
        if(now.isBefore(sunrise)){
            // before sunrise, sunrise is later today
            differenceInSeconds = sunrise.toSecondOfDay() - now.toSecondOfDay();
        }else if(now.isAfter(sunset)){
            differenceInSeconds = 86400 - now.toSecondOfDay() + sunrise.toSecondOfDay();
        }else{
            differenceInSeconds = sunset.toSecondOfDay() - now.toSecondOfDay();
        }

        int hours = differenceInSeconds / 3600;
        int mins = differenceInSeconds % 3600 / 60;
        String msg;
        if(now.isBefore(sunrise) || now.isAfter(sunset)){
            msg = "Sunrise in ";
        }else{
            msg = "Sunset in ";
        }
        if(hours > 0){
            msg += hours + "h" + " " + mins + "m";
        }else {
            msg += mins + "m";
        }

        return msg;
    }

    /**
     * Stores the forecast for the text and icons, then derives sunrise and sunset for the arc;
     * forecastLocation must be non-null because setLocation reads its coordinates at once.
     */
    public void setForecastInfo(ForecastLocation forecastLocation, Forecast currentForecast) {
        this.currentForecast = currentForecast;
        setLocation(forecastLocation);
    }
}
