/*
 * Renders wind gust markers as whole numbers in the preferred wind unit, coloured from hue 100 at
 * 0 down to hue 0 at 80.
 */
package com.zaldalix.weatherforecastuk.model.markers;

public class WindGustMarker extends BaseNumericObservationMarker
{
	@Override
	protected Double convertToPreferredValue(Double value)
	{
		// Dividing by 2.237 turns miles per hour into metres per second before conversion, so
		// 22.37 becomes 10.
		float mps = value.floatValue() / 2.237f;
		return (double) preferredValue.wind(mps);
	}

	@Override
	protected String getNumericText(Double value) { return "" + value.intValue(); }

	@Override
	protected int maxNumericValue() { return 80; }

	@Override
	protected int maxHsvValue() { return 100; }

	@Override
	protected int minHsvValue() { return 0; }
}
