/*
 * Body for GetPopularPlaces, sent by both the Call and the Flowable method, holding the caller's
 * UserId and a string DstUserId naming the other user.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestPopularPlaces {

    private String UserId;
    private String DstUserId;

    public RequestPopularPlaces(String userId, String dstUserId) {
        UserId = userId;
        DstUserId = dstUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getDstUserId() {
        return DstUserId;
    }

    public void setDstUserId(String dstUserId) {
        DstUserId = dstUserId;
    }
}
