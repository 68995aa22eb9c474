package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The secret key and the push token of this device.
 */
public class RequestPushId {
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("PushId")
    @Expose
    private String PushId;

    public RequestPushId(String userId, String pushId) {
        UserId = userId;
        PushId = pushId;
    }
}
