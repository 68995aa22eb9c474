/*
 * Body for AddPlace, carrying a UserId, a place Name, and a Latitude, Longitude and Radius, all
 * set by the constructor and exposed through getters and setters.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestAddPlace {
    private String UserId;
    private String Name;
    /**
     * The coordinates and radius are primitive doubles, so they are never null and are sent as
     * numbers; the code applies no range check, so whatever the caller passes reaches the server
     * unchanged.
     */
    private double Latitude;
    private double Longitude;
    private double Radius;

    public RequestAddPlace(String userId, String name, double latitude, double longitude, double radius) {
        UserId = userId;
        Name = name;
        Latitude = latitude;
        Longitude = longitude;
        Radius = radius;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public double getRadius() {
        return Radius;
    }

    public void setRadius(double radius) {
        Radius = radius;
    }
}
