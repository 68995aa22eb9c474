/*
 * Gson request body for one location point, which TruenessNetworkManager.addEventList builds from
 * stored events and sendEvents posts as part of a batch. Each field is exposed under a key spelled
 * exactly like the field, capital first letter included.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One location upload. Battery is a fraction (0..1), Accuracy is in metres, Speed in m/s and
 * RecordedAt a UTC yyyy-MM-dd'T'HH:mm:ss time.
 */
public class RequestLocation {
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("Latitude")
    @Expose
    private double Latitude;
    @SerializedName("Longitude")
    @Expose
    private double Longitude;
    @SerializedName("Battery")
    @Expose
    private double Battery;
    @SerializedName("RecordedAt")
    @Expose
    private String RecordedAt;
    @SerializedName("Accuracy")
    @Expose
    private double Accuracy;
    @SerializedName("Speed")
    @Expose
    private double Speed;
    @SerializedName("Activity")
    @Expose
    private String Activity;

    /**
     * The constructor only copies its arguments and converts no units, so callers must pass values
     * already in the units above. Speed is a primitive, so a null Double such as
     * DraneTecLocation.getSpeed() can give must be replaced before the call, or unboxing throws.
     */
    public RequestLocation(String userId, double latitude, double longitude, double battery, String recordedAt,
                           double accuracy, double speed, String activity) {
        UserId = userId;
        Latitude = latitude;
        Longitude = longitude;
        Battery = battery;
        RecordedAt = recordedAt;
        Accuracy = accuracy;
        Speed = speed;
        Activity = activity;
    }
}
