package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SecretKey is the GUID sent as UserId in later requests; UserId is the numeric id as a string.
 */
public class ResponceRegistration {
    @SerializedName("SecretKey")
    @Expose
    private String SecretKey;
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("QrCode")
    @Expose
    private String QrCode;

    public String getSecretKey() {
        return SecretKey;
    }

    public String getUserId() {
        return UserId;
    }

    public String getQrCode() {
        return QrCode;
    }
}
