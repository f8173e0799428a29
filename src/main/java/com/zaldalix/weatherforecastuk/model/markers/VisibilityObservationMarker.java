/*
 * Renders visibility markers in one fixed hue whose brightness grows with the value, with the
 * converted value rounded to a whole number as the text.
 */
package com.zaldalix.weatherforecastuk.model.markers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VisibilityObservationMarker extends BaseNumericObservationMarker
{
	@Override
	protected Double convertToPreferredValue(Double value) { return preferredValue.visibility(value.floatValue()).doubleValue(); }

	@Override
	protected float[] getMarkerBackgroundColour(Double value)
	{
		// This override replaces the scaled hue: hue stays 194, saturation full, and brightness is
		// value divided by 60000, so 30000 gives 0.5 and 60000 gives full brightness.
		return new float[]{194f, 1f, (float) (value / 60000D)};
	}

	@Override
	protected String getNumericText(Double value) { return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_DOWN).toString(); }

	@Override
	protected int maxNumericValue() { return 60000; }

	@Override
	protected int maxHsvValue() { return 0; }

	@Override
	protected int minHsvValue() { return 0; }
}
