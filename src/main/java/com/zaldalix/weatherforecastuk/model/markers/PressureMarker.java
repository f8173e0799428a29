/*
 * Renders pressure markers as whole numbers in the preferred unit, coloured on the unflipped scale
 * from hue 290 at 950 down to hue 0 at 1050, with 1000 giving hue 145.
 */
package com.zaldalix.weatherforecastuk.model.markers;

/**
 * Map marker for pressure.
 */
public class PressureMarker extends BaseNumericObservationMarker
{
	@Override
	protected Double convertToPreferredValue(Double value) { return preferredValue.pressure(value.floatValue()).doubleValue(); }

	@Override
	protected String getNumericText(Double value) { return "" + value.intValue(); }

	@Override
	protected int maxNumericValue() { return 1050; }

	@Override
	protected int minNumericValue() { return 950; }

	@Override
	protected int maxHsvValue() { return 290; }

	@Override
	protected int minHsvValue() { return 0; }
}
