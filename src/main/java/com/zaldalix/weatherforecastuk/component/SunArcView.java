/*
 * Draws an arc across the view showing how far the current daylight or night period has
 * progressed, with sunrise and sunset icons at the arc ends. Nothing is drawn until
 * setForecastInfo supplies a location. That call builds a SunriseSunsetCalculator for the UK time
 * zone and requests a redraw. Each onDraw recomputes today's official sunrise and sunset and the
 * current UK time, and picks a day or night colour. It then draws a grey 150-degree background arc
 * and an overlaid progress arc, whose sweep comes from calculateSunsetArc. The icons are swapped
 * at night, so the left icon marks the start of the current period.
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
import com.zaldalix.weatherforecastuk.model.ForecastLocation;
import com.zaldalix.weatherforecastuk.util.DateUtil;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.Log;

import java.util.Calendar;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * the x and y coordinates given to the draw arc are the left, top and right and bottom extremities
 * of the bounding box that the entire circle is drawn in
 */
public class SunArcView extends View {
    /**
     * Degrees trimmed from each end of the upper half of the oval. The arcs run from 195° to 345°
     * in canvas angles, where 0 is three o'clock and angles grow clockwise, giving a 150° sweep.
     */
    private static int ARC_STARTING_ANGLE = 15;

    public SunArcView(Context context) {
        super(context);
        initialise();
    }

    public SunArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public SunArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }

    public SunArcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialise();
    }

    /**
     * Null until setForecastInfo is called; onDraw returns early while it is null.
     */
    private SunriseSunsetCalculator calculator;
    /**
     * Set in onDraw and then read by drawSunsetSunriseIcons and calculateSunsetArc, so those two
     * methods must run after these fields are assigned.
     */
    private LocalTime sunrise;
    private LocalTime sunset;

    private Paint sunProgressPaint;
    private Paint arcPaint;

    private void initialise() {
        sunProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunProgressPaint.setColor(Color.parseColor("#f89939"));
        sunProgressPaint.setStrokeWidth(15);
        sunProgressPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (calculator == null) {
            Log.d(this, "Unable to draw sunrise/sunset arc as calculator is null");
            return;
        }
        // Converted with the same UK offset helper used for sunrise and sunset, so the three times
        // compare on one clock.
        LocalTime now = LocalDateTime.ofInstant(Instant.now(), DateUtil.getUKTimezoneOffset(Instant.now())).toLocalTime();
        // Computed for today's date as given by the default Calendar.
        sunrise = getLocalTimeFromCalendar(calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()));
        sunset = getLocalTimeFromCalendar(calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()));

        int topMargin = Dp.dpToPixels(getContext(), 8);
        int sideMargin = Dp.dpToPixels(getContext(), 8);
        int circleHorizontalOffset = sideMargin;
        // Twice the view height pushes the oval's bottom below the view, so only its upper band
        // shows. At 1x density with a height of 100px: top is 8, bottom is 200−43 = 157, and the
        // oval's centre is at y 82.5.
        int circleVerticalOffset = (getHeight()) * 2;

        int bottomMargin = topMargin + Dp.dpToPixels(getContext(), 35);
        // Each side is inset 16dp, which is the side margin plus 8dp.
        float left = circleHorizontalOffset + Dp.dpToPixels(getContext(), 8);
        float bottom = circleVerticalOffset - bottomMargin;
        float right = getWidth() - circleHorizontalOffset - Dp.dpToPixels(getContext(), 8);
        float top = topMargin;
        if (sunrise != null && sunset != null) {
            // It is night when now is after sunset or before sunrise, and the progress colour
            // switches to the night colour.
            sunProgressPaint.setColor(ContextCompat.getColor(getContext(), (now.isAfter(sunset) || now.isBefore(sunrise)) ? R.color.nighttime_progress : R.color.sun_progress));
            canvas.drawArc(left, top, right, bottom, 180 + ARC_STARTING_ANGLE, 180 - (2 * ARC_STARTING_ANGLE), false, arcPaint); //Draw the background arc (that indicates the full 24 hours)
            // The sweep runs from 0 at the start of the current period to 150 at its end, so it
            // never passes the background arc.
            canvas.drawArc(left, top, right, bottom, 180 + ARC_STARTING_ANGLE, calculateSunsetArc(now), false, sunProgressPaint);
            this.drawSunsetSunriseIcons(canvas, now);
        }
    }

    private void drawSunsetSunriseIcons(Canvas canvas, LocalTime now) {
        int topMargin = Dp.dpToPixels(getContext(), 8);
        int sideMargin = Dp.dpToPixels(getContext(), 8);
        // Icons are placed relative to the view's bottom centre. The radius is half the width less
        // 8dp, not the drawn oval's radius.
        int sunsetXCoord = getWidth() / 2;
        int sunsetYCoord = getHeight() - topMargin;
        int circleRadius = (sunsetXCoord) - sideMargin;
        int iconHeight = Dp.dpToPixels(getContext(), 21);
        int iconWidth = Dp.dpToPixels(getContext(), 39);

        Drawable sunrise = ContextCompat.getDrawable(getContext(), R.drawable.sunrise);
        Drawable sunset = ContextCompat.getDrawable(getContext(), R.drawable.sunset);

        // At night the left icon is sunset, because the period began at sunset, and the right icon
        // is sunrise. By day the order is reversed.
        Drawable leftDrawable = (now.isAfter(this.sunset) || now.isBefore(this.sunrise)) ? sunset : sunrise;
        Drawable rightDrawable = (leftDrawable == sunrise) ? sunset : sunrise;

        // The horizontal distance of the arc's ends from the centre, pulled in by 8dp. With a
        // 400px width at 1x, the radius is 192 and 192·cos15° ≈ 185, minus 8 gives 177, so the
        // icons centre on x 23 and x 377.
        int xCoordinateArc = (int) (circleRadius * Math.cos(Math.toRadians(ARC_STARTING_ANGLE))) - Dp.dpToPixels(getContext(), 8);
        int yCoordinateArc = (int) (circleRadius * Math.sin(Math.toRadians(ARC_STARTING_ANGLE)));

        // The sunset icon sits 8dp lower than the sunrise icon, whichever side it is drawn on.
        if (leftDrawable == sunrise)
            leftDrawable.setBounds((sunsetXCoord - xCoordinateArc) - iconWidth / 2, (sunsetYCoord - iconHeight), ((sunsetXCoord - xCoordinateArc) + iconWidth / 2), sunsetYCoord); //Draw sunrise
        else
            leftDrawable.setBounds(sunsetXCoord - xCoordinateArc - iconWidth / 2, (sunsetYCoord - iconHeight) + topMargin, ((sunsetXCoord - xCoordinateArc) + iconWidth / 2), sunsetYCoord + topMargin); //Draw sunset
        leftDrawable.draw(canvas);

        if (rightDrawable == sunset)
            rightDrawable.setBounds((sunsetXCoord + xCoordinateArc) - iconWidth / 2, (sunsetYCoord - iconHeight) + Dp.dpToPixels(getContext(), 8), ((sunsetXCoord + xCoordinateArc) + iconWidth / 2), sunsetYCoord + Dp.dpToPixels(getContext(), 8)); //Draw sunset
        else
            rightDrawable.setBounds((sunsetXCoord + xCoordinateArc) - iconWidth / 2, (sunsetYCoord - iconHeight), ((sunsetXCoord + xCoordinateArc) + iconWidth / 2), sunsetYCoord); //Draw sunrise

        rightDrawable.draw(canvas);
    }

    /**
     * Returns the sweep in degrees as the elapsed fraction of the current period times 150. It
     * returns 0 when either time is missing.
     */
    private int calculateSunsetArc(LocalTime currentTime) {
        if (sunrise == null || sunset == null)
            return 0;

        if (currentTime.isBefore(sunrise)) //This is the time between midnight and sunrise
        {
            // The night spans midnight, so its length is 86400 − sunset + sunrise. With sunset
            // 20:00 and sunrise 05:00 this is 32400s. At 02:00, 21600s have elapsed, which gives
            // round(21600/32400·150) = 100.
            int secondsBetweenSunsetAndSunriseTomorrow = (24 * 60 * 60) - sunset.toSecondOfDay() + sunrise.toSecondOfDay();
            int currentTimeSeconds = (24 * 60 * 60) - sunset.toSecondOfDay() + currentTime.toSecondOfDay();
            return Math.round(((float) currentTimeSeconds / secondsBetweenSunsetAndSunriseTomorrow) * (180 - 2 * ARC_STARTING_ANGLE));
        } else if (currentTime.isAfter(sunset)) //Time is between sunset and midnight
        {
            int secondsBetweenSunsetAndSunriseTomorrow = (24 * 60 * 60) - sunset.toSecondOfDay() + sunrise.toSecondOfDay();
            // Time since sunset over the same night length. At 23:00 with a 20:00 sunset,
            // 10800/32400·150 gives 50.
            int currentTimeSeconds = currentTime.toSecondOfDay() - sunset.toSecondOfDay();
            return Math.round(((float) currentTimeSeconds / secondsBetweenSunsetAndSunriseTomorrow) * (180 - 2 * ARC_STARTING_ANGLE));
        }
        //This can only mean that it is between sunrise and sunset
        int secondsBetweenSunriseAndSunset = sunset.toSecondOfDay() - sunrise.toSecondOfDay();
        int currentTimeSeconds = currentTime.toSecondOfDay() - sunrise.toSecondOfDay();
        return Math.round(((float) currentTimeSeconds / secondsBetweenSunriseAndSunset) * (180 - 2 * ARC_STARTING_ANGLE));
    }

    public void setForecastInfo(ForecastLocation forecastLocation) {
        setLocation(forecastLocation);
    }

    private void setLocation(ForecastLocation forecastLocation) {
        Location location = new Location(forecastLocation.getLatitude(), forecastLocation.getLongitude());
        // The calculator works in the London zone, so the calendars it returns are UK times.
        this.calculator = new SunriseSunsetCalculator(location, "Europe/London");
        // Requests a redraw so the arc appears as soon as a location is known.
        this.invalidate();
    }


    private LocalTime getLocalTimeFromCalendar(Calendar calendar) {
        // Goes through an Instant and applies the UK offset for that instant, keeping sunrise and
        // sunset on the same clock as the current time in onDraw.
        Instant instant = Instant.ofEpochMilli(calendar.getTimeInMillis());
        return LocalDateTime.ofInstant(instant, DateUtil.getUKTimezoneOffset(instant)).toLocalTime();
    }
}
