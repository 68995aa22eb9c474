/*
 * Body for subscribe, carrying the caller's UserId, the scanned QR text and a DoubleLink flag.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestSubscribe {
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("QrCode")
    @Expose
    private String QrCode;
    /**
     * The constructor always sets DoubleLink to false, so a request that needs it must call
     * setDoubleLink(true) before being sent; the flag goes out as a JSON boolean under the
     * DoubleLink key.
     */
    @SerializedName("DoubleLink")
    @Expose
    private boolean DoubleLink;

    /**
     * @param userId - GUID - Id пользователя в сервере
     * @param code   - QrCode.Text, при сканении QRCode
     */
    public RequestSubscribe(String userId, String code) {
        UserId = userId;
        QrCode = code;
        DoubleLink = false;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getQrCode() {
        return QrCode;
    }

    public void setQrCode(String qrCode) {
        QrCode = qrCode;
    }

    public boolean isDoubleLink() {
        return DoubleLink;
    }

    public void setDoubleLink(boolean doubleLink) {
        DoubleLink = doubleLink;
    }
}
