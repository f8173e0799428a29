package com.zaldalix.weatherforecastuk.model;

/**
 * Where did a value come from.
 **/
public interface ISource {
    /**
     * Stored as ints in ForecastLocation.source, so renumbering changes saved rows.
     */
    int NOMINATIM = 0;
    int MET_OFFICE = 1;
    int GOOGLE = 2;
    int GPS = 3;
}
