package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body that carries only the secret key, shared by the list, places and DisabledGPS calls.
 */
public class RequestAvailableSubscribeUsers {
    @SerializedName("UserId")
    @Expose
    private String UserId;

    public RequestAvailableSubscribeUsers(String userId) {
        UserId = userId;
    }
}
