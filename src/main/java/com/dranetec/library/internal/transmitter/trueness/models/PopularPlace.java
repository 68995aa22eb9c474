package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place where the user often stays, as proposed by the server. Radius is in metres.
 */
public class PopularPlace {
    @SerializedName("Latitude")
    @Expose
    private double Latitude;
    @SerializedName("Longitude")
    @Expose
    private double Longitude;
    @SerializedName("Radius")
    @Expose
    private double Radius;

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getRadius() {
        return Radius;
    }
}
