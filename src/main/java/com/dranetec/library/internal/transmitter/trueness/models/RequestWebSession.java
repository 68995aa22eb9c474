package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The secret key and the code scanned from the web app's QR image.
 */
public class RequestWebSession {
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("Code")
    @Expose
    private String Code;

    public RequestWebSession(String userId, String code) {
        UserId = userId;
        Code = code;
    }
}
