/*
 * Renders wind markers on one bitmap: the wind frame drawable is drawn rotated to the wind
 * direction, then a white-ringed coloured disc and the speed in the preferred unit are painted
 * over its centre. The steps share one canvas, and drawWindDirectionArrow binds it to the bitmap
 * that the later steps paint on and that is finally returned.
 */
package com.zaldalix.weatherforecastuk.model.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.zaldalix.weatherforecastuk.R;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.WindAndSpeed;
import com.zaldalix.weatherforecastuk.util.Dp;

/**
 * Map marker for wind
 */
public class WindMarker implements I_ObservationMarker
{
	@Override
	public BitmapDescriptor getMarkerBitmap(Object value)
	{
		// The value must be a WindAndSpeed, or the cast throws ClassCastException.
		WindAndSpeed wind = (WindAndSpeed) value;

		Canvas canvas = new Canvas();
		canvas.drawColor(Color.WHITE);

		// This must run first, because it creates the bitmap and binds it to the canvas that
		// drawCircle and drawText then use.
		Bitmap windDirectionArrow = drawWindDirectionArrow(wind, canvas);

		drawCircle(wind, canvas);

		drawText(canvas, wind);

		return BitmapDescriptorFactory.fromBitmap(windDirectionArrow);
	}

	protected Bitmap drawWindDirectionArrow(WindAndSpeed wind, Canvas canvas)
	{
		Drawable windArrowDrawable = ContextCompat.getDrawable(WeatherForecastUKApplication.CONTEXT, R.drawable.wind_speed_frame_tiny);
		// The bitmap is square, with both sides taken from the drawable's intrinsic height.
		Bitmap windArrowBitmap = Bitmap.createBitmap(
				windArrowDrawable.getIntrinsicHeight(),
				windArrowDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(windArrowBitmap);
		// save and restore confine the rotation to the arrow, so the disc and text drawn later
		// stay upright.
		canvas.save();
		// The rotation pivots about the bitmap's centre, so the frame turns in place.
		canvas.rotate(wind.getDirection().getRotation(), canvas.getWidth() / 2, canvas.getHeight() / 2);

		windArrowDrawable.setBounds(0, 0, windArrowDrawable.getIntrinsicWidth(), windArrowDrawable.getIntrinsicHeight());

		windArrowDrawable.draw(canvas);
		canvas.restore();
		return windArrowBitmap;
	}

	protected void drawCircle(WindAndSpeed wind, Canvas canvas)
	{
		Paint colourPaint = new Paint();
		colourPaint.setColor(Color.HSVToColor(getMarkerBackgroundColour(wind.getSpeed())));
		colourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Rect r = new Rect();
		canvas.getClipBounds(r);
		int cHeight = r.height();
		int cWidth = r.width();
		// The clip bounds here cover the whole arrow bitmap, so this is its centre.
		float x = cWidth / 2f;
		float y = cHeight / 2f;
		// The radii are raw pixels, not dp: a 5-pixel white ring shows around a disc of radius 45.
		canvas.drawCircle(x, y, 50, whitePaint);
		canvas.drawCircle(x, y, 45, colourPaint);
	}

	private void drawText(Canvas canvas, WindAndSpeed wind)
	{
		Paint textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextSize(Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 12));

		// The speed is divided by 2.237 to go from miles per hour to metres per second, converted
		// through the base class's shared preferredValue, and cut to an int.
		float mps = wind.getSpeed().floatValue() / 2.237f;
		drawCenter(canvas, textPaint, "" + (int) BaseNumericObservationMarker.preferredValue.wind(mps));
	}

	private void drawCenter(Canvas canvas, Paint paint, String text)
	{
		Rect r = new Rect();
		canvas.getClipBounds(r);
		int cHeight = r.height();
		int cWidth = r.width();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(text, 0, text.length(), r);
		// x shifts left by half the text width and its left bearing; y sets the baseline so the
		// middle of the text bounds lands on the canvas centre.
		float x = cWidth / 2f - r.width() / 2f - r.left;
		float y = cHeight / 2f + r.height() / 2f - r.bottom;
		canvas.drawText(text, x, y, paint);
	}

	protected float[] getMarkerBackgroundColour(Double wind)
	{
		// Speed 0 gives hue 125, 22.5 gives 62.5 and 45 gives 0; speeds above 45 give a negative
		// hue.
		float hsv = (float) (0 + (125 * ((45 - wind) / 45)));

		return new float[]{hsv, 0.9f, 0.85f};
	}
}
