/*
 * Body for GetUserInfo that identifies the user only by a DeviceId string, with no UserId field.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestTruenessUser {
    private String DeviceId;

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public RequestTruenessUser(String deviceId) {
        DeviceId = deviceId;
    }
}
