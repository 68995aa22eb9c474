package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * "ok" when the code matches the one sent to the phone, otherwise "wrong".
 */
public class ResponseCheckVerificationPhone {
    @SerializedName("Rezult")
    @Expose
    private String Rezult;
}
