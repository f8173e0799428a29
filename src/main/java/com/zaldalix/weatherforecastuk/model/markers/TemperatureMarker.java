/*
 * Renders temperature markers in the preferred unit to one decimal place; the colour uses the
 * unconverted value, from hue 240 at 0 to hue 0 at 30, so 15 gives hue 120.
 */
package com.zaldalix.weatherforecastuk.model.markers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Map marker for temperature.
 */
public class TemperatureMarker extends BaseNumericObservationMarker
{
	@Override
	protected Double convertToPreferredValue(Double value) { return BigDecimal.valueOf(preferredValue.temperature(value.floatValue())).setScale(1, RoundingMode.HALF_DOWN).doubleValue(); }

	@Override
	protected int maxNumericValue() { return 30; }

	@Override
	protected int maxHsvValue() { return 240; }

	@Override
	protected int minHsvValue() { return 0; }
}
