package com.zaldalix.weatherforecastuk.model.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;

public interface I_ObservationMarker
{
	/**
	 * Implementations cast value to their own type: Double in BaseNumericObservationMarker,
	 * WindAndSpeed in WindMarker.
	 */
	BitmapDescriptor getMarkerBitmap(Object value);
}
