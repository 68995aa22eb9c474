/*
 * Gson model of a followed user's last known position. The capitalised fields map one to one onto
 * the JSON keys named in SerializedName. The bitmap is a runtime-only image kept beside the data,
 * and getPosition turns the coordinates into a map LatLng.
 */
package com.dranetec.library.internal.consumer.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Newest position of a followed user. Battery is a fraction (0..1) and Time a UTC
 * yyyy-MM-dd'T'HH:mm:ss time. Place is the user's place at that position, if any, and Places all
 * of that user's places.
 */
public class LastLocation {
    /**
     * Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation. Such a Gson
     * reads and writes these annotated fields and nothing else.
     */
    @Expose
    @SerializedName("UserId")
    private String UserId;
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Icon")
    private String Icon;
    @Expose
    @SerializedName("Latitude")
    private double Latitude;
    @Expose
    @SerializedName("Longitude")
    private double Longitude;
    @Expose
    @SerializedName("Battery")
    private double Battery;
    @Expose
    @SerializedName("Time")
    private String Time;
    /**
     * The constructor does not set Bearing, so it stays 0 until setBearing runs or Gson fills it
     * from JSON.
     */
    @Expose
    @SerializedName("Bearing")
    private double Bearing;
    /**
     * Place and Places have no setter and no constructor argument. Only Gson fills them from JSON,
     * and an object built with the constructor leaves both null.
     */
    @Expose
    @SerializedName("Place")
    private String Place;
    @Expose
    @SerializedName("Places")
    private List<UserPlace> Places;

    /**
     * transient keeps the bitmap out of Gson serialization and parsing, so it never reaches or
     * comes from the JSON.
     */
    private transient Bitmap bitmap;

    /**
     * Bearing, Place and Places keep their defaults here: 0, null and null.
     */
    public LastLocation(String userId, double latitude, double longitude, double battery, String name, String icon, String time) {
        UserId = userId;
        Latitude = latitude;
        Longitude = longitude;
        Battery = battery;
        Name = name;
        Icon = icon;
        Time = time;
    }

    public String getUserId() {
        return UserId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getBattery() {
        return Battery;
    }

    public void setBattery(double battery) {
        Battery = battery;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public double getBearing() {
        return Bearing;
    }

    public void setBearing(double bearing) {
        Bearing = bearing;
    }

    public String getPlace() {
        return Place;
    }

    public List<UserPlace> getPlaces() {
        return Places;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A new LatLng is built on each call from the current fields, so later setLatitude or
     * setLongitude calls show in the next result.
     */
    public LatLng getPosition() {
        return new LatLng(Latitude, Longitude);
    }
}
