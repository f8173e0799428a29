package com.zaldalix.weatherforecastuk.model.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.util.Dp;
import com.zaldalix.weatherforecastuk.util.PreferredValue;

/**
 * Base class for map numeric observation markers.
 */
public abstract class BaseNumericObservationMarker implements I_ObservationMarker
{
	/**
	 * Shared by every marker subclass and by WindMarker, so unit preferences apply the same way to
	 * all map markers.
	 */
	protected static PreferredValue preferredValue = new PreferredValue(null);

	/**
	 * Expects a Double, and any other type fails the cast. The colour comes from the raw value and
	 * the text from the converted one, so the numeric ranges are in source units.
	 */
	@Override
	public BitmapDescriptor getMarkerBitmap(Object value)
	{
		final Double numericValue = (Double) value;

		// Square bitmap 40 dp on each side; both circles are placed relative to this size.
		Bitmap bMap = Bitmap.createBitmap(Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40),
				Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bMap);

		Paint colourPaint = new Paint();
		float[] colour = getMarkerBackgroundColour(numericValue);
		colourPaint.setColor(Color.HSVToColor(colour));
		colourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		canvas.drawCircle(Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2,
				Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2,
				Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2, whitePaint);

		// Inset by 2 dp, leaving a white ring from the circle drawn before it.
		canvas.drawCircle(Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2,
				Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2,
				Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40) / 2 - Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 2), colourPaint);

		Paint textPaint = new Paint();
		// Hues strictly between 45 and 90 get dark grey text; all others get white.
		textPaint.setColor(colour[0] > 45 && colour[0] < 90 ? Color.rgb(33, 33, 33) : Color.WHITE);
		textPaint.setTextSize(Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 12));

		drawCenter(canvas, textPaint, getNumericText(convertToPreferredValue(numericValue)));

		return BitmapDescriptorFactory.fromBitmap(bMap);
	}

	/**
	 * Get the text to display over the centre of the marker.
	 * @param value the value of the numeric value.
	 */
	protected String getNumericText(Double value) { return "" + value.toString(); }

	/**
	 * Get the colour to be used for the background of the circle map marker.
	 * @param value the value of the numeric value.
	 */
	protected float[] getMarkerBackgroundColour(Double value)
	{
		float hsv;
		if(flipHsvScale())
		{
			// Low values take minHsvValue and high values take maxHsvValue. For example, humidity
			// 50 of 0..100 over hues 40..240 gives 140. Values outside the numeric range give hues
			// outside the HSV range, and maxNumericValue must differ from minNumericValue.
			hsv = (float) (minHsvValue() + ((maxHsvValue() - minHsvValue()) * ((value - minNumericValue()) / (maxNumericValue() - minNumericValue()))));
		}
		else
		{
			// High values take minHsvValue. For example, temperature 15 of 0..30 over hues 0..240
			// gives 120, and 30 gives 0.
			hsv = (float) (minHsvValue() + ((maxHsvValue() - minHsvValue()) * ((maxNumericValue() - value) / (maxNumericValue() - minNumericValue()))));
		}

		return new float[]{hsv, 0.9f, 0.85f};
	}

	/**
	 * Override this method to convert the numeric value to the preferred unit.
	 * @param value the numeric value to be converted.
	 */
	protected abstract Double convertToPreferredValue(Double value);

	/**
	 * Override this method and return true if the HSV scale should be flipped.
	 *
	 * If not overridden, this method returns false.
	 */
	protected boolean flipHsvScale() { return false; }

	/**
	 * Override this method and return the maximum numeric value expected.
	 * This is used for colouring the numeric value.
	 */
	protected abstract int maxNumericValue();

	/**
	 * Override this method and return the minimum numeric value expected.
	 * This is used for colouring the numeric value.
	 *
	 * If not overridden, this method returns 0.
	 */
	protected int minNumericValue() { return 0; }

	/**
	 * Override this method and return the HSV number to use for the maximum numeric value.
	 */
	protected abstract int maxHsvValue();

	/**
	 * Override this method and return the HSV number to use for the minimum numeric value.
	 */
	protected abstract int minHsvValue();

	/**
	 * Centres the ink box of the text, not its baseline, on the clip bounds. r is reused, so the
	 * canvas size is read before getTextBounds overwrites it.
	 */
	private void drawCenter(Canvas canvas, Paint paint, String text)
	{
		Rect r = new Rect();
		canvas.getClipBounds(r);
		int cHeight = r.height();
		int cWidth = r.width();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(text, 0, text.length(), r);
		// Subtracting left and bottom removes the glyphs' bearing and descent; this relies on the
		// left alignment set above.
		float x = cWidth / 2f - r.width() / 2f - r.left;
		float y = cHeight / 2f + r.height() / 2f - r.bottom;
		canvas.drawText(text, x, y, paint);
	}
}
