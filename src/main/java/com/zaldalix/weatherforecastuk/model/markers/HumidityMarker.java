/*
 * Renders humidity markers: the value is rounded to a whole percent and shown with a percent sign,
 * and the disc colour uses the flipped scale, so hue 40 at 0 rises to hue 240 at 100, with 50
 * giving hue 140.
 */
package com.zaldalix.weatherforecastuk.model.markers;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Map marker for humidity.
 */
public class HumidityMarker extends BaseNumericObservationMarker
{
	@Override
	protected Double convertToPreferredValue(Double value) { return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_DOWN).doubleValue(); }

	@Override
	protected String getNumericText(Double value) { return "" + value.intValue() + "%"; }

	@Override
	protected boolean flipHsvScale() { return true; }

	@Override
	protected int maxNumericValue() { return 100; }

	@Override
	protected int maxHsvValue() { return 240; }

	@Override
	protected int minHsvValue() { return 40; }
}
