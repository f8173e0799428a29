package com.zaldalix.weatherforecastuk.model.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;
import com.zaldalix.weatherforecastuk.model.WeatherType;
import com.zaldalix.weatherforecastuk.util.Dp;

/**
 * Map marker for the weather type: the weather icon on a white circle.
 */
public class WeatherTypeMarker implements I_ObservationMarker
{
	/**
	 * Expects a WeatherType. The icon is drawn through its Drawable, so vector icons work too.
	 */
	@Override
	public BitmapDescriptor getMarkerBitmap(Object value)
	{
		WeatherType weatherType = (WeatherType) value;

		int size = Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 40);
		Bitmap bMap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bMap);

		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2, size / 2, size / 2, whitePaint);

		// Inset by 4 dp so the icon sits inside the circle.
		int inset = Dp.dpToPixels(WeatherForecastUKApplication.CONTEXT, 4);
		Drawable icon = ContextCompat.getDrawable(WeatherForecastUKApplication.CONTEXT, weatherType.getBasicResourceId());
		icon.setBounds(inset, inset, size - inset, size - inset);
		icon.draw(canvas);

		return BitmapDescriptorFactory.fromBitmap(bMap);
	}
}
