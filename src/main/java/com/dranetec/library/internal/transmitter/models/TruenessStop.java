/*
 * Holds a serializable stop record made of a location, a recorded time string, a radius and an
 * "added" flag, each with a getter and setter. Its distanceTo converts the stored LatLng into a
 * platform Location and measures the distance in meters to a given Location.
 */
package com.dranetec.library.internal.transmitter.models;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.library.models.DraneTecLocation;

import java.io.Serializable;

public class TruenessStop implements Serializable {

    private DraneTecLocation location;
    private String time;
    private double radius;
    /**
     * Starts false on every new instance and changes only through setAdd.
     */
    private boolean isAdd = false;

    public TruenessStop(DraneTecLocation location, String recordedAt, double radius) {
        this.location = location;
        this.time = recordedAt;
        this.radius = radius;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public void setLocation(DraneTecLocation location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public float distanceTo(@NonNull Location location) {
        // The Location constructor needs a provider name, and only latitude and longitude are
        // copied, since those are all that distanceTo uses.
        Location location1 = new Location("Point");
        // The location field must be non-null here, so a null from the constructor or from
        // setLocation would fail at getLatLng.
        LatLng latLng = this.location.getLatLng();
        location1.setLatitude(latLng.latitude);
        location1.setLongitude(latLng.longitude);

        return location1.distanceTo(location);
    }

    @Override
    public String toString() {
        // The time field is printed as recordedAt, matching the constructor parameter, and isAdd
        // is printed as isAdded.
        return "TruenessStop{" +
                "location=" + location +
                ", recordedAt='" + time + '\'' +
                ", radius=" + radius +
                ", isAdded=" + isAdd +
                '}';
    }
}
