package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration or profile update, matched on the server by DeviceId. TimeZone is the raw offset
 * of the device in whole hours.
 */
public class RequestRegistration {
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("DeviceId")
    @Expose
    private String DeviceId;
    @SerializedName("Phone")
    @Expose
    private String Phone;
    @SerializedName("TimeZone")
    @Expose
    private int TimeZone;

    public RequestRegistration(String name, String deviceId, String phone, int timeZone) {
        Name = name;
        DeviceId = deviceId;
        Phone = phone;
        TimeZone = timeZone;
    }
}
