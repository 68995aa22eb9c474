package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestUnfollowRequest {

    private String UserId;
    /**
     * The unsubscribeUserId accessors read and write this field, so that value goes out under the
     * Phone key.
     */
    private String Phone;

    /**
     * @param userId - Id пользователя в сервере
     */
    public RequestUnfollowRequest(String userId, String phone) {
        UserId = userId;
        Phone = phone;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUnsubscribeUserId() {
        return Phone;
    }

    public void setUnsubscribeUserId(String unsubscribeUserId) {
        Phone = unsubscribeUserId;
    }
}
