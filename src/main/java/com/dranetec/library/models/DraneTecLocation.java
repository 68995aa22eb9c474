/*
 * Turns an Android Location fix into a Serializable value that Gson can store. The constructor
 * copies the coordinates into an ElementaryTruenessLocation, scales the battery percentage to a
 * fraction, picks the provider and formats the fix time through DateTimeUtility. After
 * construction, only the activity fields can change, through setActivityDetails. getLatLng
 * rebuilds a map LatLng from the stored pair on each call.
 */
package com.dranetec.library.models;

import android.location.Location;

import com.dranetec.library.internal.common.util.DateTimeUtility;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * One fix of this device, kept in preferences and in the event store through Gson. Battery is a
 * fraction (0..1) like LastLocation's, recordedAt the fix time in UTC yyyy-MM-dd'T'HH:mm:ss.
 * Speed is null when the fix has none; activity is set only through setActivityDetails.
 */
public class DraneTecLocation implements Serializable {
    private ElementaryTruenessLocation geoJSONLocation;
    private Double accuracy;
    private Double speed;
    private double bearing;
    private double battery;
    private String provider;
    private String recordedAt;
    private String activity;
    private int activityConfidence;

    /**
     * The battery argument is a percentage: 57 becomes 0.57, and null gives 0.0. A non-null
     * provider, such as gps from GPSStatusListener while it holds a fix, replaces the fix's own
     * provider.
     */
    public DraneTecLocation(Location location, String provider, Integer battery) {
        this.geoJSONLocation = new ElementaryTruenessLocation(location.getLatitude(), location.getLongitude());
        this.accuracy = (double) location.getAccuracy();
        // Speed stays null rather than 0 when the fix reports none, so a reader can tell a missing
        // speed from standing still.
        this.speed = location.hasSpeed() ? Double.valueOf(location.getSpeed()) : null;
        this.bearing = location.getBearing();
        this.battery = battery != null ? battery / 100.0 : 0.0;
        this.provider = provider != null ? provider : location.getProvider();
        // A fix with no time (0 or less) is stamped with the current wall-clock time instead.
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        this.recordedAt = DateTimeUtility.getTimeByMillis(time);
    }

    public void setActivityDetails(String activity, int activityConfidence) {
        this.activity = activity;
        this.activityConfidence = activityConfidence;
    }

    public ElementaryTruenessLocation getGeoJSONLocation() {
        return geoJSONLocation;
    }

    /**
     * This builds a new LatLng on every call, and gives null only when no coordinate pair is held.
     */
    public LatLng getLatLng() {
        return geoJSONLocation != null ? new LatLng(geoJSONLocation.getLatitude(), geoJSONLocation.getLongitude()) : null;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Double getSpeed() {
        return speed;
    }

    public double getBearing() {
        return bearing;
    }

    public double getBattery() {
        return battery;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public String getActivity() {
        return activity;
    }
}
