package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestTruenessUser {
    /**
     * The accessors say userId, but the JSON key is DeviceId.
     */
    private String DeviceId;

    public String getUserId() {
        return DeviceId;
    }

    public void setUserId(String userId) {
        DeviceId = userId;
    }

    public RequestTruenessUser(String userId) {
        DeviceId = userId;
    }
}
