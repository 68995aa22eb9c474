/*
 * A latitude/longitude pair with no setters, serialized by Gson under the keys Latitude and
 * Longitude. It is also Serializable, so DraneTecLocation can embed it.
 */
package com.dranetec.library.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A bare coordinate pair, as in a history segment's Locations.
 */
public class ElementaryTruenessLocation implements Serializable {
    @SerializedName("Latitude")
    @Expose
    private double Latitude;
    @SerializedName("Longitude")
    @Expose
    private double Longitude;

    public ElementaryTruenessLocation(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
