/*
 * Body shared by ConfirmSubscribe and ConfirmFriend, answering a pending request with the caller's
 * GUID, the numeric id of the other user and an accept-or-reject flag.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestConfirmSubscribe {

    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("ConfirmUserId")
    @Expose
    private int ConfirmUserId;
    @SerializedName("Approve")
    @Expose
    private boolean Approve;

    /**
     * @param userId        - GUID - Id пользователя в сервере
     * @param confirmUserId - Id пользователя в сервере который подтверждает подписку
     * @param isApprove     - принять или отказать подписку
     */
    public RequestConfirmSubscribe(String userId, int confirmUserId, boolean isApprove) {
        UserId = userId;
        ConfirmUserId = confirmUserId;
        Approve = isApprove;
    }

    public String getUserId() {
        return UserId;
    }


    public void setUserId(String userId) {
        UserId = userId;
    }


    public int getConfirmUserId() {
        return ConfirmUserId;
    }


    public void setConfirmUserId(int confirmUserId) {
        ConfirmUserId = confirmUserId;
    }


    public boolean isApprove() {
        return Approve;
    }


    public void setApprove(boolean approve) {
        Approve = approve;
    }

}
