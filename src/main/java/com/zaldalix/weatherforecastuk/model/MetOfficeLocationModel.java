/*
 * Holds one stored location record: a store id, a name, a numeric location id, longitude and
 * latitude, a region id and a timezone. Apart from the id, fields are set only through the full
 * constructor; MetOfficeLocationModelCursor.put reads them through the getters and writes the id
 * it gets back with setId.
 */
package com.zaldalix.weatherforecastuk.model;

public class MetOfficeLocationModel {
    private long id;

    private String locationName;

    private int locationId;

    private double longitude;
    private double latitude;
    private String regionId;
    private String timezone;

    public MetOfficeLocationModel() {
    }

    public MetOfficeLocationModel(long id, String regionId, String locationName, int locationId, double longitude, double latitude, String timezone) {
        this.id = id;
        this.regionId = regionId;
        this.locationName = locationName;
        this.locationId = locationId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timezone = timezone;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTimezone() {
        // A null timezone reads as "Europe/London", so put always has a timezone string to store.
        if (timezone == null) return "Europe/London";
        return timezone;
    }
}
