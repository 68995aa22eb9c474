package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The secret key and the URL of the uploaded avatar.
 */
public class RequestPostUserIcon {
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("Icon")
    @Expose
    private String Icon;

    public RequestPostUserIcon(String userId, String icon) {
        UserId = userId;
        Icon = icon;
    }
}
