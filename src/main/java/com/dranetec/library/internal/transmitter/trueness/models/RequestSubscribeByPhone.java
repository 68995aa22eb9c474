/*
 * Body for SubscribeByPhone, holding the caller's UserId, a list of phone numbers and a DoubleLink
 * flag that starts false.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class RequestSubscribeByPhone {

    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("Phones")
    @Expose
    private List<String> Phones;
    @SerializedName("DoubleLink")
    @Expose
    private boolean DoubleLink;

    /**
     * @param userId - GUID - Id пользователя в сервере
     * @param phone  - номер телефона с подпиской
     */
    public RequestSubscribeByPhone(String userId, String phone) {
        // The constructor wraps the single phone in a new one-element ArrayList, so a null phone
        // is still sent as a list holding null; setPhones replaces the whole list with the
        // caller's own, which is stored by reference and has no getter.
        UserId = userId;
        Phones = new ArrayList<>();
        Phones.add(phone);
        DoubleLink = false;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public boolean isDoubleLink() {
        return DoubleLink;
    }

    public void setDoubleLink(boolean doubleLink) {
        DoubleLink = doubleLink;
    }

    public void setPhones(List<String> phones) {
        Phones = phones;
    }
}
