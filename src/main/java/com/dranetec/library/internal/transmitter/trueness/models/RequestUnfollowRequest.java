/*
 * Body for UnfollowRequest, which names the other party by a Phone string instead of a numeric id;
 * its fields are private, with getters and setters.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestUnfollowRequest {

    private String UserId;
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

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
