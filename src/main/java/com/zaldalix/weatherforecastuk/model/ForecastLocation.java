/*
 * Describes a place a forecast can be shown for: its coordinates, name, address, origin, and
 * favourite and current flags. ObjectBox stores it through ForecastLocation_ and
 * ForecastLocationCursor, which read every stored field through the getters and write the assigned
 * id back with setId. The location selection dialog shows the name and tags favourite rows with
 * the object itself.
 */
package com.zaldalix.weatherforecastuk.model;

public class ForecastLocation {
    /**
     * This is 0 until the first put; ForecastLocationCursor.put then replaces it with the id the
     * store assigns.
     */
    private long id;

    private String locationName;

    /**
     * The full constructor does not set this, so it stays 0 unless setLocationUsageSequence is
     * called.
     */
    private int locationUsageSequence;
    private double longitude;
    private double latitude;
    private String fullAddress;
    private boolean currentLocation;
    /**
     * Used to record where the location came from.  Value should be one of ISource.
     */
    private int source;
    private boolean favouriteLocation;

    public ForecastLocation() {
    }

    /**
     * Note the parameter order: longitude comes before latitude.
     */
    public ForecastLocation(final long id, final int source, final double longitude, final double latitude, final String locationName, final String fullAddress, final boolean favouriteLocation, final boolean currentLocation) {
        this.id = id;
        this.source = source;
        this.longitude = longitude;
        this.latitude = latitude;
        this.locationName = locationName;
        this.fullAddress = fullAddress;
        this.favouriteLocation = favouriteLocation;
        this.currentLocation = currentLocation;
    }

    @Override
    public String toString() {
        // Used in log lines. For example, name Leeds, id 3, a favourite and not current, gives
        // "Leeds(3)  Fav=true  Curr=false".
        return locationName + "(" + id + ")" + "  Fav=" + favouriteLocation + "  Curr=" + currentLocation;
    }

    public String toAddressString() {
        // A null address prints as the text null, for example "Leeds (null)".
        return locationName + " (" + fullAddress + ")";
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getLocationUsageSequence() {
        return locationUsageSequence;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSource() {
        return source;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public boolean isFavouriteLocation() {
        return favouriteLocation;
    }

    public void setCurrentLocation(final boolean currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setFavouriteLocation(final boolean favouriteLocation) {
        this.favouriteLocation = favouriteLocation;
    }

    public void setFullAddress(final String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }

    public void setLocationUsageSequence(final int locationUsageSequence) {
        this.locationUsageSequence = locationUsageSequence;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public void setSource(final int source) {
        this.source = source;
    }

}
